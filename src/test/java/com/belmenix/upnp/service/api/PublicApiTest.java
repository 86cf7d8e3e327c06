package com.belmenix.upnp.service.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.GridView;

import com.belmenix.simpleupnpplayer.R;
import com.belmenix.simpleupnpplayer.api.SampleActivity;
import com.belmenix.simpleupnpplayer.service.NServiceUpnp;
import com.belmenix.simpleupnpplayer.simpleplayer.PlayerScreensTest;
import com.belmenix.simpleupnpplayer.simpleplayer.api.ActivityDeviceChooser;
import com.lanrario.DeviceInfo;
import com.lanrario.DeviceListFragment;

import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.teleal.cling.UpnpService;
import org.teleal.cling.model.types.UDN;

/** Another app's use of the intent API: register, choose a renderer in the chooser, play a file on it. */
@RunWith(RobolectricTestRunner.class)
public class PublicApiTest {

	private final Properties settings = (Properties) System.getProperties().clone();
	private final BlockingQueue<String> replies = new LinkedBlockingQueue<String>();
	private final Application app = RuntimeEnvironment.getApplication();
	private UpnpService host;
	private NServiceUpnp service;

	@Before
	public void start() throws Exception {
		host = PlayerScreensTest.startRenderer();
		service = PlayerScreensTest.startServices();
		while (shadowOf(app).getNextStartedService() != null);
	}

	@After
	public void stop() throws Exception {
		PlayerScreensTest.shutdown(host);
		System.setProperties(settings);
	}

	/** Waits for the renderer to receive a message of that start and end, skipping the others. */
	private static void expect(String start, String end) throws InterruptedException {
		PlayerScreensTest.await(() -> { String m = PlayerScreensTest.received.poll(); return m != null && m.startsWith(start) && m.endsWith(end); });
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

	/** Starts the client app, whose receiver keeps the service's replies, and registers it. */
	private ActivityController<SampleActivity> registeredClient() {
		ActivityController<SampleActivity> sample = Robolectric.buildActivity(SampleActivity.class).setup();
		Activity client = sample.get();
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent reply) { // a volume reply carries the volume where others carry a status
				replies.add(reply.getLongExtra("REQ_CODE", -1L) + " " + reply.getIntExtra("REQ_STATUS_CODE", reply.getIntExtra("VOLUME", 0)));
			}
		};
		client.registerReceiver(receiver, new IntentFilter("com.belmenix.upnpplayer.RESPONSE_INFO"));
		client.registerReceiver(receiver, new IntentFilter("com.belmenix.upnpplayer.RECEIVE_VOLUME_CHANGED"));
		long reqCode = send(client, "REGISTER_APPLICATION", new Intent());
		assertEquals(reqCode + " 200", reply(reqCode));
		return sample;
	}

	@Test
	public void aClientRegistersChoosesTheRendererAndPlaysAFileOnIt() throws Exception {
		ActivityController<SampleActivity> sample = registeredClient();
		Activity client = sample.get();

		client.startActivityForResult(new Intent().setClassName(client, ActivityDeviceChooser.class.getName()), 5);
		ActivityDeviceChooser chooser = PlayerScreensTest.chooseRenderer(Robolectric.buildActivity(ActivityDeviceChooser.class,
				shadowOf(client).getNextStartedActivityForResult().intent).setup().get());
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());

		long reqCode = send(client, "PLAY_ITEM", new Intent().putExtra("ITEM_PATH", "/sdcard/Music/one.mp3").putExtra("ITEM_TITLE", "One")
				.putExtra("NOTIFICATION_ENABLED", false));
		assertEquals(reqCode + " 200", reply(reqCode));
		expect("SetAVTransportURI http://", "/track.mp3");
		expect("Play", "");
		reply(send(client, "SET_VOLUME", new Intent().putExtra("VOLUME", 25)));
		expect("SetVolume 25", "");
		reqCode = send(client, "GET_VOLUME", new Intent());
		assertEquals(reqCode + " 25", reply(reqCode));

		reqCode = send(client, "SET_RENDERER", new Intent().putExtra("DEVICE_UDN", UDN.uniqueSystemIdentifier("Test renderer").getIdentifierString()));
		assertEquals(reqCode + " 200", reply(reqCode));
		reqCode = send(client, "AV_STOP", new Intent());
		assertEquals(reqCode + " 200", reply(reqCode));

		service.onStartCommand(new Intent("com.belmenix.upnpplayer.ACTION_AV_PLAY").putExtra("CLIENT_PACKAGE", client.getPackageName()), 0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("-1 107", replies.poll());
		sample.destroy();
	}

	@Test
	public void theGridOfRenderersListsTheRendererAndAClickChoosesIt() throws Exception {
		ActivityDeviceChooser chooser = Robolectric.buildActivity(ActivityDeviceChooser.class).setup().get();
		DeviceListFragment grid = new DeviceListFragment();
		grid.show(chooser.getSupportFragmentManager(), "grid");
		final int[] row = { -1 };
		PlayerScreensTest.await(() -> {
			GridView view = grid.getView() == null ? null : (GridView) grid.getView().findViewById(R.id.grid_view);
			for (int i = 0; view != null && i < view.getCount(); i++)
				if ("Test renderer".equals(((DeviceInfo) view.getItemAtPosition(i)).getName())) row[0] = i;
			return row[0] >= 0;
		});
		((GridView) grid.getView().findViewById(R.id.grid_view)).performItemClick(null, row[0], 0);
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
	}

	@Test
	public void choosingThePlayerWithNoneCurrentCancelsTheChooser() throws Exception {
		ActivityDeviceChooser chooser = Robolectric.buildActivity(ActivityDeviceChooser.class).setup().get();
		PlayerScreensTest.await(() -> chooser.getSupportFragmentManager().findFragmentByTag("DeviceChoose") != null);
		chooser.getSupportFragmentManager().findFragmentByTag("DeviceChoose").getView().findViewById(R.id.btn_music_picker1).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(chooser).getResultCode());
	}

	@Test
	public void withNoRendererChosenAClientGetsTheVolumeItSet() throws Exception {
		ActivityController<SampleActivity> sample = registeredClient();
		reply(send(sample.get(), "SET_VOLUME", new Intent().putExtra("VOLUME", 40)));
		long reqCode = send(sample.get(), "GET_VOLUME", new Intent());
		assertEquals(reqCode + " 40", reply(reqCode));
		sample.destroy();
	}
}
