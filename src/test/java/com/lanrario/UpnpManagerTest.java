package com.lanrario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import com.belmenix.audio.AudioService;
import com.belmenix.simpleupnpplayer.service.NServiceUpnp;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
import org.teleal.cling.support.model.ProtocolInfo;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.item.MusicTrack;

/** The screens' way to a renderer: UpnpManager binds the service, lists renderers, selects one and plays on it. */
@RunWith(RobolectricTestRunner.class)
public class UpnpManagerTest {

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

	/** A phone without media, for tests that start the app's loader. */
	public static class NoMedia extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return new MatrixCursor(projection); }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	private final Properties settings = (Properties) System.getProperties().clone();
	private UpnpService host;
	private NServiceUpnp service;

	@After
	public void stop() throws Exception {
		LocalPlaybackTest.awaitPlaybackThreads();
		if (service != null) service.onDestroy();
		if (host != null) host.shutdown();
		System.setProperties(settings);
	}

	private static LocalService<?> bind(Class<?> implementation) {
		LocalService service = new AnnotationLocalServiceBinder().read(implementation);
		service.setManager(new DefaultServiceManager(service, implementation));
		return service;
	}

	private static void bindService(Application app, Class<?> serviceClass, android.os.IBinder binder) {
		Intent intent = new Intent(app, serviceClass);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, serviceClass), binder);
	}

	@Test
	public void aRendererChosenThroughTheManagerReceivesTheTrackAndPlay() throws Exception {
		try (DatagramSocket free = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			System.setProperty("upnp.ssdp.port", String.valueOf(free.getLocalPort()));
		}
		System.setProperty("upnp.ssdp.address", "127.0.0.1");
		System.setProperty("upnp.interface", "127.0.0.1");
		System.setProperty("airplay.interface", "127.0.0.1");
		host = new UpnpServiceImpl();
		host.getRegistry().addDevice(new LocalDevice(new DeviceIdentity(UDN.uniqueSystemIdentifier("Test renderer")),
				new UDADeviceType("MediaRenderer", 1), new DeviceDetails("Test renderer", new ManufacturerDetails("Test", ""), new ModelDetails("Renderer", "", "1", "")),
				null, new LocalService[] { bind(Transport.class), bind(Rendering.class) }));

		Application app = RuntimeEnvironment.getApplication();
		AudioService audio = Robolectric.setupService(AudioService.class);
		bindService(app, AudioService.class, audio.onBind(new Intent(app, AudioService.class)));
		MusicQueueManager.getInstance().bindService(app);
		service = Robolectric.setupService(NServiceUpnp.class);
		bindService(app, NServiceUpnp.class, service.onBind(new Intent(app, NServiceUpnp.class)));

		final UpnpManager manager = new UpnpManager(app, NServiceUpnp.class, () -> {});
		final DeviceInfo[] chosen = new DeviceInfo[1];
		manager.getListeners().addRendererListListener(renderers -> {
			for (DeviceInfo renderer : renderers)
				if ("Test renderer".equals(renderer.getEmail())) chosen[0] = renderer;
		});
		for (int i = 0; i < 1000 && chosen[0] == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull(chosen[0]);
		manager.getListeners().selectDevice(chosen[0], false);
		assertEquals(chosen[0], manager.getListeners().getCurrentDevice());

		String url = "http://127.0.0.1:8080/one.mp3";
		manager.getAudioController().playTracks(new LinkedList<MusicTrack>(List.of(new MusicTrack("1", "0", "One", "Ann", "First", "Ann",
				new Res(new ProtocolInfo("http-get:*:audio/mpeg:*"), 1000L, "0:03:00", 128L, url)))));
		String first = null, second = null;
		for (int i = 0; i < 1000 && second == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (first == null) first = received.poll(10, TimeUnit.MILLISECONDS);
			else second = received.poll(10, TimeUnit.MILLISECONDS);
		}
		assertEquals("SetAVTransportURI " + url, first);
		assertEquals("Play", second);
		manager.destroy(app);
	}
}
