package com.belmenix.simpleupnpplayer.simpleplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.belmenix.simpleupnpplayer.service.NServiceUpnp;
import com.lanrario.MediaStoreLoaderTest;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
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

/** A shared video link opens the player, which resolves it through pages served on 127.0.0.1 and plays the video on the renderer. */
@RunWith(RobolectricTestRunner.class)
public class WebLinkTest {

	private final Properties settings = (Properties) System.getProperties().clone();
	private UpnpService host;
	private NServiceUpnp service;
	private HttpServer web;

	@After
	public void stop() throws Exception {
		PlayerScreensTest.shutdown(service, host);
		if (web != null) web.stop(0);
		System.setProperties(settings);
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

		Robolectric.buildContentProvider(MediaStoreLoaderTest.Media.class).create(MediaStore.AUTHORITY);
		host = PlayerScreensTest.startRenderer();
		service = PlayerScreensTest.startServices();

		Application app = RuntimeEnvironment.getApplication();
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
