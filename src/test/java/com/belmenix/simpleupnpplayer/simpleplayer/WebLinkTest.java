package com.belmenix.simpleupnpplayer.simpleplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.lanrario.MediaStoreLoaderTest;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.teleal.cling.UpnpService;

/**
 * A shared video link opens the player, which resolves it through pages served on 127.0.0.1 and plays the video on the renderer.
 * The test run's hosts file (pom.xml) names www.youtube.com as 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class WebLinkTest {

	/** The media store; its scanner files any scanned path as file row 1, a video. */
	public static class Scanned extends MediaStoreLoaderTest.Media {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle found = new Bundle();
			found.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/1"));
			return found;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			if (!uri.getPath().startsWith("/external/file/"))
				return super.query(uri, projection, selection, args, sort);
			MatrixCursor row = new MatrixCursor(new String[] { "_data", "title", "mime_type", "artist", "album", "duration", "_size" });
			row.addRow(new Object[] { null, "Drive clip", "video/mp4", null, null, 60000, 10 });
			return row;
		}
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final Properties settings = (Properties) System.getProperties().clone();
	private final Map<String, String[]> pages = new HashMap<String, String[]>();
	private String site;
	private UpnpService host;
	private HttpServer web;

	@Before
	public void start() throws Exception {
		web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		site = "http://127.0.0.1:" + web.getAddress().getPort();
		web.createContext("/", exchange -> {
			String[] page = pages.get(exchange.getRequestURI().getPath());
			exchange.getResponseHeaders().add("Content-Type", page[0]);
			exchange.sendResponseHeaders(200, page[1].length());
			exchange.getResponseBody().write(page[1].getBytes());
			exchange.close();
		});
		web.start();
		Robolectric.buildContentProvider(Scanned.class).create(MediaStore.AUTHORITY);
		host = PlayerScreensTest.startRenderer();
		PlayerScreensTest.startServices();
	}

	@After
	public void stop() throws Exception {
		PlayerScreensTest.shutdown(host);
		if (web != null) web.stop(0);
		System.setProperties(settings);
	}

	/** Opens the player with the shared intent (choosing the renderer when it asks) and returns what the URL the renderer gets serves. */
	private static byte[] play(Intent shared, boolean choose) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertEquals(ActivitySimplePlayer.class.getName(), app.getPackageManager().resolveActivity(shared, 0).activityInfo.name);
		ActivitySimplePlayer screen = Robolectric.buildActivity(ActivitySimplePlayer.class, shared).setup().get();
		if (choose) PlayerScreensTest.chooseRenderer(screen);
		String uri = PlayerScreensTest.next();
		assertTrue(uri, uri.startsWith("SetAVTransportURI http") && uri.contains("/idproxy/"));
		assertEquals("Play", PlayerScreensTest.next());
		try (InputStream in = new URL(uri.substring("SetAVTransportURI ".length())).openStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	public void aSharedVideoLinkPlaysOnTheRenderer() throws Exception {
		final byte[] clip = "not really a video".getBytes();
		pages.put("/m/76979871", new String[] { "text/html", "<html><title>Clip on Vimeo</title><div data-config-url=\"" + site + "/config?a=1&amp;b=2\"></div></html>" });
		pages.put("/config", new String[] { "application/json", "{\"request\":{\"files\":{\"h264\":{\"hd\":{\"url\":\"" + site + "/clip.mp4\"}}}},\"video\":{\"owner\":{\"name\":\"Ann\"}}}" });
		pages.put("/clip.mp4", new String[] { "video/mp4", new String(clip) });
		System.setProperty("vimeo.pages", site + "/m/");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(site + "/clip.mp4"), new ShadowMediaPlayer.MediaInfo(60000, 0));

		assertArrayEquals(clip, play(new Intent(Intent.ACTION_VIEW, Uri.parse("https://vimeo.com/76979871")).addCategory(Intent.CATEGORY_BROWSABLE), true));
	}

	@Test
	public void aYouTubePageWithOneStreamAndADriveFilePlayOnTheRenderer() throws Exception {
		pages.put("/watch", new String[] { "text/html", "<html><title>Clip - YouTube</title><script>\"url_encoded_fmt_stream_map\": \"itag=18&url="
				+ Uri.encode(site + "/videoplayback") + "\"</script></html>" });
		pages.put("/videoplayback", new String[] { "video/mp4", "the stream" });
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(site + "/videoplayback"), new ShadowMediaPlayer.MediaInfo(60000, 0));
		Uri watch = Uri.parse("http://www.youtube.com:" + web.getAddress().getPort() + "/watch?v=abc");
		assertEquals("the stream", new String(play(new Intent(Intent.ACTION_VIEW, watch).addCategory(Intent.CATEGORY_BROWSABLE), true)));

		File drive = new File(folder.newFolder("com.google.android.apps.docs"), "clip.mp4");
		Files.write(drive.toPath(), "drive clip".getBytes());
		assertEquals("drive clip", new String(play(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(drive), "video/mp4"), false)));
	}

	@Test
	public void aDriveSoundShorterThanASecondPlaysOnTheRenderer() throws Exception {
		File drive = new File(folder.newFolder("com.google.android.apps.docs"), "ding.mp3");
		Files.write(drive.toPath(), "ding".getBytes());
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Uri.fromFile(drive).toString()), new ShadowMediaPlayer.MediaInfo(500, 0));
		assertEquals("ding", new String(play(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(drive), "audio/mpeg"), true)));
	}
}
