package com.belmenix.simpleupnpplayer.simpleplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.belmenix.audio.AudioService;
import com.belmenix.simpleupnpplayer.service.NServiceUpnp;
import com.lanrario.LocalPlaybackTest;
import com.lanrario.MediaStoreLoaderTest;
import com.lanrario.MusicQueueManager;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.Map;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.teleal.cling.UpnpService;
import org.teleal.cling.UpnpServiceImpl;
import org.teleal.cling.binding.annotations.AnnotationLocalServiceBinder;
import org.teleal.cling.model.DefaultServiceManager;
import org.teleal.cling.model.meta.DeviceDetails;
import org.teleal.cling.model.meta.DeviceIdentity;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.LocalService;
import org.teleal.cling.model.meta.ManufacturerDetails;
import org.teleal.cling.model.meta.ModelDetails;
import org.teleal.cling.model.types.UDADeviceType;
import org.teleal.cling.model.types.UDN;

/** A shared video link opens the player, which resolves it through pages served on 127.0.0.1 and plays the video on the renderer. */
@RunWith(RobolectricTestRunner.class)
public class WebLinkTest {

	private final Properties settings = (Properties) System.getProperties().clone();
	private UpnpService host;
	private NServiceUpnp service;
	private HttpServer web;

	@After
	public void stop() throws Exception {
		LocalPlaybackTest.awaitPlaybackThreads();
		if (service != null) service.onDestroy();
		if (host != null) host.shutdown();
		if (web != null) web.stop(0);
		System.setProperties(settings);
	}

	private static LocalService<?> bind(Class<?> implementation) {
		LocalService service = new AnnotationLocalServiceBinder().read(implementation);
		service.setManager(new DefaultServiceManager(service, implementation));
		return service;
	}

	private static void bindService(Class<?> serviceClass, android.os.IBinder binder) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, serviceClass), new ComponentName(app, serviceClass), binder);
	}

	private static String next() throws InterruptedException {
		for (int i = 0; i < 1000; i++) {
			String message = PlayerScreensTest.received.poll();
			if (message != null)
				return message;
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
		return null;
	}

	@Test
	public void aSharedVideoLinkPlaysOnTheRenderer() throws Exception {
		final byte[] clip = "not really a video".getBytes();
		web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		final String site = "http://127.0.0.1:" + web.getAddress().getPort();
		Map<String, String[]> pages = Map.of(
				"/m/76979871", new String[] { "text/html", "<html><title>Clip on Vimeo</title><div data-config-url=\"" + site + "/config?a=1&amp;b=2\"></div></html>" },
				"/config", new String[] { "application/json", "{\"request\":{\"files\":{\"h264\":{\"hd\":{\"url\":\"" + site + "/clip.mp4\"}}}},\"video\":{\"owner\":{\"name\":\"Ann\"}}}" },
				"/clip.mp4", new String[] { "video/mp4", new String(clip) });
		web.createContext("/", exchange -> {
			String[] page = pages.get(exchange.getRequestURI().getPath());
			exchange.getResponseHeaders().add("Content-Type", page[0]);
			exchange.sendResponseHeaders(200, page[1].length());
			exchange.getResponseBody().write(page[1].getBytes());
			exchange.close();
		});
		web.start();
		System.setProperty("vimeo.pages", site + "/m/");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(site + "/clip.mp4"), new ShadowMediaPlayer.MediaInfo(60000, 0));

		try (DatagramSocket free = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			System.setProperty("upnp.ssdp.port", String.valueOf(free.getLocalPort()));
		}
		System.setProperty("upnp.ssdp.address", "127.0.0.1");
		System.setProperty("upnp.interface", "127.0.0.1");
		System.setProperty("airplay.interface", "127.0.0.1");
		Robolectric.buildContentProvider(MediaStoreLoaderTest.Media.class).create(MediaStore.AUTHORITY);
		host = new UpnpServiceImpl();
		host.getRegistry().addDevice(new LocalDevice(new DeviceIdentity(UDN.uniqueSystemIdentifier("Test renderer")),
				new UDADeviceType("MediaRenderer", 1), new DeviceDetails("Test renderer", new ManufacturerDetails("Test", ""), new ModelDetails("Renderer", "", "1", "")),
				null, new LocalService[] { bind(PlayerScreensTest.Transport.class), bind(PlayerScreensTest.Rendering.class) }));
		Application app = RuntimeEnvironment.getApplication();
		bindService(AudioService.class, Robolectric.setupService(AudioService.class).onBind(new Intent(app, AudioService.class)));
		MusicQueueManager.getInstance().bindService(app);
		service = Robolectric.setupService(NServiceUpnp.class);
		bindService(NServiceUpnp.class, service.onBind(new Intent(app, NServiceUpnp.class)));
		PlayerScreensTest.received.clear();

		Intent shared = new Intent(Intent.ACTION_VIEW, Uri.parse("https://vimeo.com/76979871")).addCategory(Intent.CATEGORY_BROWSABLE);
		assertEquals(ActivitySimplePlayer.class.getName(), app.getPackageManager().resolveActivity(shared, 0).activityInfo.name);
		PlayerScreensTest.chooseRenderer(Robolectric.buildActivity(ActivitySimplePlayer.class, shared).setup().get());

		String uri = next();
		assertTrue(uri, uri.startsWith("SetAVTransportURI http") && uri.contains("/video/idproxy/"));
		assertEquals("Play", next());
		try (InputStream in = new URL(uri.substring("SetAVTransportURI ".length())).openStream()) {
			assertArrayEquals(clip, in.readAllBytes());
		}
	}
}
