package com.belmenix.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmenix.audio.lockscreen.ActivityPlayerLockScreen;
import com.belmenix.audio.widget.WidgetProvider2;
import com.lanrario.AudioBinder;
import com.lanrario.ItemRegistry;
import com.lanrario.LocalPlaybackTest;
import com.lanrario.MusicQueueManager;
import com.lanrario.PlaybackNotifier;
import com.lanrario.R2;
import com.lanrario.ResourceIds.DrawableIds;
import com.lanrario.ResourceIds.ViewIds;
import com.lanrario.TrackRepository;
import com.belmenix.simpleupnpplayer.StartTest;
import com.belmenix.upnpsample.prefs.ActivityPreferencesMain;

import java.io.File;
import java.time.Duration;
import java.util.LinkedList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PlayerControlsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ItemRegistry registry = new ItemRegistry();
	private AudioService service;
	private AudioBinder player;
	private Long one, two, three;

	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private void awaitPlaying(Long id) throws InterruptedException {
		await(() -> player.isPlaying() && id.equals(player.getCurrentTrackId()));
		assertEquals(id, player.getCurrentTrackId());
		assertTrue(player.isPlaying());
	}

	/** Runs the service intents the app started, as the system would. */
	private void deliverStartedServices() {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (intent.getComponent().getClassName().equals(AudioService.class.getName())) {
				service.onStartCommand(intent, 0, 1);
			} else {
				Robolectric.buildService(AudioProxyService2.class, intent).create().startCommand(0, 1);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Before
	public void playTheSecondTrack() throws Exception {
		StartTest.newProcess();
		forgetSavedQueue();
		player = (AudioBinder) StartTest.bind(AudioService.class);
		service = player.getService();
		player.finishSeeking(); // returns once the player's worker is up
		TrackRepository.getInstance().setLibraryInterface(registry);
		one = LocalPlaybackTest.track(registry, "one");
		two = LocalPlaybackTest.track(registry, "two");
		three = LocalPlaybackTest.track(registry, "three");
		MusicQueueManager.getInstance().loadQueue(new LinkedList<Long>(List.of(one, two, three)), 1);
		awaitPlaying(two);
		deliverStartedServices();
	}

	public void forgetSavedQueue() throws InterruptedException {
		LocalPlaybackTest.awaitPlaybackThreads();
		new File(AudioBinder.audioDirectory + "queue.bin").delete();
	}

	@After
	public void stop() throws InterruptedException {
		LocalPlaybackTest.awaitPlaybackThreads();
		StartTest.stopService();
		forgetSavedQueue();
	}

	@Test
	public void notificationWidgetAndMediaButtonsDriveThePlayer() throws Exception {
		FrameLayout parent = new FrameLayout(app);
		await(() -> shadowOf(service).getLastForegroundNotification() != null); // built on a worker thread
		shadowOf(service).getLastForegroundNotification().contentView.apply(app, parent).findViewById(ViewIds.btn_next).performClick();
		deliverStartedServices();
		awaitPlaying(three);

		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int widget = widgets.createWidget(WidgetProvider2.class, R2.Layout.widget_player_layout_2);
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.initialLayout = R2.Layout.widget_player_layout_2;
		widgets.putWidgetInfo(widget, info);
		deliverStartedServices();
		widgets.getViewFor(widget).findViewById(R2.Id.btn_prev).performClick();
		deliverStartedServices();
		awaitPlaying(two);

		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT)));
		shadowOf(Looper.getMainLooper()).idle();
		deliverStartedServices();
		awaitPlaying(three);

		widgets.getViewFor(widget).findViewById(R2.Id.btn_play).performClick(); // a pause takes the notification away, as the settings have it
		deliverStartedServices();
		for (Looper looper : ShadowLooper.getAllLoopers())
			shadowOf(looper).idle();
		LocalPlaybackTest.awaitPlaybackThreads();
		assertEquals(4, player.getState());
		assertTrue(shadowOf(service).isForegroundStopped());
	}

	@Test
	public void screenOffOpensTheLockScreen() throws Exception {
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		Intent lock = shadowOf(app).getNextStartedActivity();
		assertEquals(ActivityPlayerLockScreen.class.getName(), lock.getComponent().getClassName());
		shadowOf(app.getSystemService(KeyguardManager.class)).setinRestrictedInputMode(true);
		ActivityPlayerLockScreen screen = Robolectric.buildActivity(ActivityPlayerLockScreen.class, lock).setup().get();
		assertEquals("two", ((TextView) screen.findViewById(ViewIds.lockscreen_info)).getText().toString());
		ImageView play = (ImageView) screen.findViewById(ViewIds.btn_play);
		play.performClick();
		await(() -> shadowOf(play.getDrawable()).getCreatedFromResId() == DrawableIds.selector_play_156);
		assertFalse(player.isPlaying());
		play.performClick();
		awaitPlaying(two);
		screen.findViewById(ViewIds.btn_next).performClick();
		awaitPlaying(three);
	}

	@Test
	public void headsetDoubleClickFollowsTheSettingsScreen() throws Exception {
		ActivityPreferencesMain settings = Robolectric.buildActivity(ActivityPreferencesMain.class).setup().get();
		((CheckBoxPreference) settings.findPreference("pref_headset_redefine_controls")).setChecked(true);
		((ListPreference) settings.findPreference("pref_headset_double_click")).setValue("headset_pref_button_prev");
		for (int i = 0; i < 2; i++) {
			for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
				app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, KeyEvent.KEYCODE_HEADSETHOOK)));
				shadowOf(Looper.getMainLooper()).idle();
				deliverStartedServices();
			}
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		awaitPlaying(one);
	}

	@Test
	public void aQueuedTrackGoneFromTheLibraryLeavesTheNotificationShown() throws Exception {
		await(() -> shadowOf(service).getLastForegroundNotification() != null);
		PlaybackNotifier.getInstance(service).showNotification(404L, new LinkedList<Long>()); // no such track
		LocalPlaybackTest.awaitPlaybackThreads(); // the build, then its post to the main thread
		assertEquals("two", ((TextView) shadowOf(service).getLastForegroundNotification().contentView.apply(app, new FrameLayout(app))
				.findViewById(ViewIds.text1)).getText().toString());
	}

	@Test
	public void theServiceGivenWhileTheNotificationShowsIsBound() throws Exception {
		await(() -> shadowOf(service).getLastForegroundNotification() != null);
		int bound = shadowOf(app).getBoundServiceConnections().size();
		PlaybackNotifier.getInstance(service).setServiceClass(AudioProxyService2.class); // as the UPnP service does when it connects
		assertEquals(bound + 1, shadowOf(app).getBoundServiceConnections().size());
	}
}
