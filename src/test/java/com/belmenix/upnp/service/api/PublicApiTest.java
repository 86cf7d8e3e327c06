package com.belmenix.upnp.service.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;

import com.belmenix.audio.AudioService;
import com.belmenix.simpleupnpplayer.R;
import com.belmenix.simpleupnpplayer.api.SampleActivity;
import com.belmenix.simpleupnpplayer.service.NServiceUpnp;
import com.belmenix.simpleupnpplayer.simpleplayer.api.ActivityDeviceChooser;
import com.lanrario.DeviceInfo;
import com.lanrario.MusicQueueManager;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.teleal.cling.UpnpService;
import org.teleal.cling.UpnpServiceImpl;
import org.teleal.cling.binding.annotations.AnnotationLocalServiceBinder;
import org.teleal.cling.binding.annotations.UpnpAction;
import org.teleal.cling.binding.annotations.UpnpInputArgument;
import org.teleal.cling.binding.annotations.UpnpServiceId;
import org.teleal.cling.binding.annotations.UpnpServiceType;
import org.teleal.cling.model.DefaultServiceManager;
import org.teleal.cling.model.meta.DeviceDetails;
import org.teleal.cling.model.meta.DeviceIdentity;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.LocalService;
import org.teleal.cling.model.meta.ManufacturerDetails;
import org.teleal.cling.model.meta.ModelDetails;
import org.teleal.cling.model.types.UDADeviceType;
import org.teleal.cling.model.types.UDN;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

/** Another app's use of the intent API: register, choose a renderer in the chooser, play a file on it. */
@RunWith(RobolectricTestRunner.class)
public class PublicApiTest {

	static final BlockingQueue<String> received = new LinkedBlockingQueue<String>();

	@org.teleal.cling.binding.annotations.UpnpService(serviceId = @UpnpServiceId("AVTransport"), serviceType = @UpnpServiceType("AVTransport"))
	public static class Transport {
		@UpnpAction
		public void setAVTransportURI(@UpnpInputArgument(name = "InstanceID") UnsignedIntegerFourBytes id,
				@UpnpInputArgument(name = "CurrentURI") String uri, @UpnpInputArgument(name = "CurrentURIMetaData") String metaData) {
			received.add("SetAVTransportURI " + uri);
		}

		@UpnpAction
		public void play(@UpnpInputArgument(name = "InstanceID") UnsignedIntegerFourBytes id, @UpnpInputArgument(name = "Speed") String speed) {
			received.add("Play");
		}

		@UpnpAction
		public void stop(@UpnpInputArgument(name = "InstanceID") UnsignedIntegerFourBytes id) {
		}
	}

	@org.teleal.cling.binding.annotations.UpnpService(serviceId = @UpnpServiceId("RenderingControl"), serviceType = @UpnpServiceType("RenderingControl"))
	public static class Rendering {
	}

	private final Properties settings = (Properties) System.getProperties().clone();
	private final BlockingQueue<String> replies = new LinkedBlockingQueue<String>();
	private final Application app = RuntimeEnvironment.getApplication();
	private UpnpService host;
	private NServiceUpnp service;

	@After
	public void stop() {
		if (service != null) service.onDestroy();
		if (host != null) host.shutdown();
		System.setProperties(settings);
	}

	private static LocalService<?> bind(Class<?> implementation) {
		LocalService service = new AnnotationLocalServiceBinder().read(implementation);
		service.setManager(new DefaultServiceManager(service, implementation));
		return service;
	}

	private void bindService(Class<?> serviceClass, IBinder binder) {
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, serviceClass), new ComponentName(app, serviceClass), binder);
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		boolean ok = false;
		for (int i = 0; i < 1000 && !(ok = done.getAsBoolean()); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(ok);
	}

	/** Waits for the renderer to receive a message of that start and end, skipping the others. */
	private static void expect(String start, String end) throws InterruptedException {
		await(() -> { String m = received.poll(); return m != null && m.startsWith(start) && m.endsWith(end); });
	}

	/** Hands the client's request to the service its action resolves to; returns the reply "REQ_CODE status". */
	private String reply(long reqCode) {
		Intent request;
		while ((request = shadowOf(app).getNextStartedService()).getPackage() == null);
		assertEquals(NServiceUpnp.class.getName(), app.getPackageManager().resolveService(request, 0).serviceInfo.name);
		service.onStartCommand(request, 0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		return replies.poll();
	}

	private long lastReqCode;

	/** Sends a request of the intent API as another app does; returns its REQ_CODE. */
	private long send(Activity client, String action, Intent request) {
		client.startService(request.setAction("com.belmenix.upnpplayer.ACTION_" + action).setPackage("com.belmenix.simpleupnpplayer")
				.putExtra("CLIENT_PACKAGE", client.getPackageName()).putExtra("REQ_CODE", ++lastReqCode));
		return lastReqCode;
	}

	@Test
	public void aClientRegistersChoosesTheRendererAndPlaysAFileOnIt() throws Exception {
		try (DatagramSocket free = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			System.setProperty("upnp.ssdp.port", String.valueOf(free.getLocalPort()));
		}
		UDN udn = UDN.uniqueSystemIdentifier("API renderer");
		host = new UpnpServiceImpl();
		host.getRegistry().addDevice(new LocalDevice(new DeviceIdentity(udn), new UDADeviceType("MediaRenderer", 1),
				new DeviceDetails("API renderer", new ManufacturerDetails("Test", ""), new ModelDetails("Renderer", "", "1", "")), null,
				new LocalService[] { bind(Transport.class), bind(Rendering.class) }));
		AudioService audio = Robolectric.setupService(AudioService.class);
		bindService(AudioService.class, audio.onBind(new Intent(app, AudioService.class)));
		MusicQueueManager.getInstance().bindService(app);
		service = Robolectric.setupService(NServiceUpnp.class);
		bindService(NServiceUpnp.class, service.onBind(new Intent(app, NServiceUpnp.class)));
		while (shadowOf(app).getNextStartedService() != null);

		ActivityController<SampleActivity> sample = Robolectric.buildActivity(SampleActivity.class).setup();
		Activity client = sample.get();
		client.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent reply) {
				replies.add(reply.getLongExtra("REQ_CODE", -1L) + " " + reply.getIntExtra("REQ_STATUS_CODE", 0));
			}
		}, new IntentFilter("com.belmenix.upnpplayer.RESPONSE_INFO"));
		long reqCode = send(client, "REGISTER_APPLICATION", new Intent());
		assertEquals(reqCode + " 200", reply(reqCode));

		client.startActivityForResult(new Intent().setClassName(client, ActivityDeviceChooser.class.getName()), 5);
		final ActivityDeviceChooser chooser = Robolectric.buildActivity(ActivityDeviceChooser.class,
				shadowOf(client).getNextStartedActivityForResult().intent).setup().get();
		final ListView[] list = new ListView[1];
		final int[] row = { -1 };
		await(() -> {
			DialogFragment dialog = (DialogFragment) chooser.getSupportFragmentManager().findFragmentByTag("DeviceChoose");
			list[0] = dialog == null || dialog.getView() == null ? null : (ListView) dialog.getView().findViewById(R.id.deviceList);
			for (int i = 0; list[0] != null && i < list[0].getCount(); i++)
				if ("API renderer".equals(((DeviceInfo) list[0].getItemAtPosition(i)).getEmail())) row[0] = i;
			return row[0] >= 0;
		});
		list[0].performItemClick(null, row[0], 0);
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());

		reqCode = send(client, "PLAY_ITEM", new Intent().putExtra("ITEM_PATH", "/sdcard/Music/one.mp3").putExtra("ITEM_TITLE", "One")
				.putExtra("NOTIFICATION_ENABLED", false));
		assertEquals(reqCode + " 200", reply(reqCode));
		expect("SetAVTransportURI http://", "/track.mp3");
		expect("Play", "");

		reqCode = send(client, "SET_RENDERER", new Intent().putExtra("DEVICE_UDN", udn.getIdentifierString()));
		assertEquals(reqCode + " 200", reply(reqCode));
		reqCode = send(client, "AV_STOP", new Intent());
		assertEquals(reqCode + " 200", reply(reqCode));

		service.onStartCommand(new Intent("com.belmenix.upnpplayer.ACTION_AV_PLAY").putExtra("CLIENT_PACKAGE", client.getPackageName()), 0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("-1 107", replies.poll());
		sample.destroy();
	}
}
