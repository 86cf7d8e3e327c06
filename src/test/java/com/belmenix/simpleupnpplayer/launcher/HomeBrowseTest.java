package com.belmenix.simpleupnpplayer.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.belmenix.simpleupnpplayer.R;
import com.belmenix.simpleupnpplayer.StartTest;
import com.belmenix.simpleupnpplayer.common.ThumbView;
import com.belmenix.simpleupnpplayer.simpleplayer.ActivityImageViewer;
import com.belmenix.simpleupnpplayer.simpleplayer.ActivitySimplePlayer;
import com.belmenix.simpleupnpplayer.simpleplayer.PlayerScreensTest;
import com.lanrario.MediaContentDirectory.MediaPage;
import com.lanrario.MediaContentDirectoryTest;
import com.lanrario.MediaStoreLoaderTest;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.teleal.cling.UpnpServiceImpl;
import org.teleal.cling.model.meta.DeviceDetails;
import org.teleal.cling.model.meta.DeviceIdentity;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.LocalService;
import org.teleal.cling.model.meta.ManufacturerDetails;
import org.teleal.cling.model.meta.ModelDetails;
import org.teleal.cling.model.types.UDADeviceType;
import org.teleal.cling.model.types.UDN;
import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.ProtocolInfo;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.container.StorageFolder;
import org.teleal.cling.support.model.item.MusicTrack;

/** Clicks from the home screen: a media server on 127.0.0.1 in the server card, its folders, a folder's items, ticked items to the queue; the phone's pictures. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class HomeBrowseTest {
	private final Properties settings = (Properties) System.getProperties().clone();
	private UpnpServiceImpl server;

	private static MediaPage<DIDLObject> page(DIDLObject... objects) {
		return new MediaPage<DIDLObject>(Arrays.asList(objects), objects.length);
	}

	private static MusicTrack track(String title) {
		return new MusicTrack(title, "music", title, "Ann", "Album", "Ann",
				new Res(new ProtocolInfo("http-get:*:audio/mpeg:*"), 1000L, "0:03:00", 128L, "http://127.0.0.1:1/" + title.hashCode() + ".mp3"));
	}

	private void startServer() throws Exception {
		final MediaPage<DIDLObject> root = page(new StorageFolder("music", "0", "Music", "me", 1, 1L));
		final MediaPage<DIDLObject> music = page(track("First song"), track("Second song"));
		LocalService<?> cds = MediaContentDirectoryTest.directory(id -> "0".equals(id) ? root : music);
		PlayerScreensTest.loopback();
		server = new UpnpServiceImpl();
		server.getRegistry().addDevice(new LocalDevice(new DeviceIdentity(UDN.uniqueSystemIdentifier("test-media-server")), new UDADeviceType("MediaServer", 1),
				new DeviceDetails("Test server", new ManufacturerDetails("Tests", ""), new ModelDetails("Test", "", "1", "")), null,
				new LocalService[] { cds }));
	}

	private static TextView find(Activity activity, String text) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			TextView found = (TextView) first(activity.getWindow().getDecorView(),
					v -> v instanceof TextView && ((TextView) v).getText().toString().startsWith(text));
			if (found != null)
				return found;
			Thread.sleep(20);
		}
		fail("not shown: " + text + " in " + StartTest.texts(activity.getWindow().getDecorView(), new ArrayList<String>()));
		return null;
	}

	private static View first(View view, Predicate<View> match) {
		if (view.isShown() && match.test(view))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = first(((ViewGroup) view).getChildAt(i), match);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Clicks the home card's first thumbnail and waits until its grid is ready. */
	private static GridView openThumbnail(Activity activity, Predicate<GridView> ready) throws InterruptedException {
		first(activity.getWindow().getDecorView(), v -> v instanceof ThumbView).performClick();
		GridView grid = null;
		for (int i = 0; i < 300 && (grid == null || !ready.test(grid)); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			grid = (GridView) first(activity.findViewById(R.id.root_prime), v -> v instanceof GridView);
			Thread.sleep(20);
		}
		return grid;
	}

	private static void clickRow(View view) {
		while (!(view.getParent() instanceof AdapterView))
			view = (View) view.getParent();
		AdapterView<?> list = (AdapterView<?>) view.getParent();
		int position = list.getPositionForView(view);
		list.performItemClick(view, position, list.getItemIdAtPosition(position));
	}

	@Test
	public void aServerOnLoopbackOpensToItsFoldersAndItemsThenATickedTrackIsQueued() throws Exception {
		startServer();
		Activity activity = StartTest.launch();
		clickRow(find(activity, "Test server"));
		clickRow(find(activity, "Music"));
		View row = (View) find(activity, "First song").getParent().getParent();
		View list = (View) row.getParent();
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, row.getTop() + 5, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, row.getTop() + 5, 0));
		find(activity, "Selected: 1");
		find(activity, "Add to queue").performClick();
		Intent player = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivitySimplePlayer.class.getName(), player.getComponent().getClassName());
		assertEquals(1, ((List<?>) player.getSerializableExtra("arg_ids")).size());
		assertFalse(player.getBooleanExtra("arg_play", true));
	}

	@Test
	public void aPhotoOnTheHomeCardOpensThePhonesPicturesAndOneOfThemOpensTheViewer() throws Exception {
		Robolectric.buildContentProvider(MediaStoreLoaderTest.Media.class).create(MediaStore.AUTHORITY);
		for (String name : new String[] { "sun", "moon" }) {
			ContentValues photo = new ContentValues();
			photo.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
			photo.put(MediaStore.MediaColumns.DATA, "/sdcard/" + name + ".jpg");
			RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo);
		}
		Activity activity = StartTest.launch();
		GridView grid = openThumbnail(activity, g -> g.getChildCount() >= 2);
		grid.performItemClick(grid.getChildAt(1), 1, 0);
		Intent viewer = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivityImageViewer.class.getName(), viewer.getComponent().getClassName());
		assertEquals(2, ((List<?>) viewer.getSerializableExtra("arg_uris")).size());
		assertEquals(1, viewer.getIntExtra("arg_start_element", -1));
	}

	@Test
	public void aVideoOnTheHomeCardOpensAllThePhonesVideos() throws Exception {
		Robolectric.buildContentProvider(MediaStoreLoaderTest.Media.class).create(MediaStore.AUTHORITY);
		for (int i = 0; i < 25; i++) { // more than the first page of 20
			ContentValues video = new ContentValues();
			video.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
			video.put(MediaStore.MediaColumns.DATA, "/sdcard/clip" + i + ".mp4");
			RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video);
		}
		Activity activity = StartTest.launch();
		GridView grid = openThumbnail(activity, g -> g.getCount() >= 25);
		assertEquals(25, grid.getCount());
	}

	@After
	public void stop() {
		StartTest.stopService();
		if (server != null)
			server.shutdown();
		System.setProperties(settings);
	}
}
