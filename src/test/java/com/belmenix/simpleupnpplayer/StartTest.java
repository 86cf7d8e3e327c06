package com.belmenix.simpleupnpplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belmenix.audio.AudioService;
import com.belmenix.simpleupnpplayer.launcher.HelpActivity;
import com.belmenix.simpleupnpplayer.simpleplayer.ActivitySimplePlayer;
import com.belmenix.simpleupnpplayer.simpleplayer.PlayerScreensTest;
import com.lanrario.AudioBinder;
import com.lanrario.LocalPlaybackTest;
import com.lanrario.PlaybackNotifier;
import com.lanrario.TrackRepository;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.support.model.DIDLObject;

/** The program's start: the Application from the manifest, then the launcher activity; prints its texts and saves a screenshot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
	/** Starts the MAIN/LAUNCHER activity; each service it binds is created as Android does (robolectric.bindRealServices in the pom). */
	public static Activity launch() throws Exception {
		newProcess();
		Application app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
		main.setClassName(app, launcher.activityInfo.name);
		Activity activity = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** As in a new process, the player that the run's Application binds gets a notifier of its own, not an earlier test's. */
	public static void newProcess() throws Exception {
		Field notifier = PlaybackNotifier.class.getDeclaredField("instance");
		notifier.setAccessible(true);
		notifier.set(null, null);
	}

	/** Binds the service as a client would and returns the binder that Android hands over. */
	public static IBinder bind(Class<?> serviceClass) {
		Application app = RuntimeEnvironment.getApplication();
		final IBinder[] bound = new IBinder[1];
		app.bindService(new Intent(app, serviceClass), new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder binder) { bound[0] = binder; }
			public void onServiceDisconnected(ComponentName name) { }
		}, Context.BIND_AUTO_CREATE);
		shadowOf(Looper.getMainLooper()).idle();
		return bound[0];
	}

	/** Unbinds what the run bound, so that Android ends the services. */
	public static void stopService() {
		Application app = RuntimeEnvironment.getApplication();
		for (ServiceConnection connection : new ArrayList<ServiceConnection>(shadowOf(app).getBoundServiceConnections()))
			app.unbindService(connection);
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static List<String> texts(View view, List<String> out) {
		if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), out);
		return out;
	}

	@Test
	public void showsTheHomeScreen() throws Exception {
		Activity activity = launch();
		View root = activity.getWindow().getDecorView();
		List<String> texts = texts(root, new ArrayList<String>());
		System.out.println("Screen texts: " + texts);
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		Properties build = new Properties();
		build.load(StartTest.class.getClassLoader().getResourceAsStream("com/android/tools/test_config.properties"));
		File png = new File(new File(build.getProperty("android_resource_apk")).getParentFile(), "start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png);
		assertTrue(texts.contains(activity.getString(R.string.browse_servers)));
	}

	@Test
	public void aTrackPlayedFromHomePlaysOnThisPhone() throws Exception {
		HelpActivity home = (HelpActivity) launch();
		String url = "http://127.0.0.1:8080/one.mp3";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(180000, 0));
		home.playAll(new LinkedList<DIDLObject>(List.of(LocalPlaybackTest.track("one", url))), 0, null);
		PlayerScreensTest.chooseRenderer(Robolectric.buildActivity(ActivitySimplePlayer.class, shadowOf(home).getNextStartedActivity()).setup().get(), renderer -> renderer.getTag() instanceof LocalDevice); // "This device"
		AudioBinder phone = (AudioBinder) bind(AudioService.class);
		PlayerScreensTest.await(() -> phone.isPlaying());
		assertTrue(phone.isPlaying());
		assertEquals("one", TrackRepository.getInstance().getItem(phone.getCurrentTrackId()).getName());
		LocalPlaybackTest.awaitPlaybackThreads();
	}

	@After
	public void stop() {
		stopService();
	}
}
