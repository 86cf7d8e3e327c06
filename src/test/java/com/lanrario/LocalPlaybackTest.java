package com.lanrario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.belmenix.audio.AudioService;
import com.belmenix.simpleupnpplayer.StartTest;
import com.belmenix.audio.queue.QueueEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.teleal.cling.support.model.ProtocolInfo;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.item.MusicTrack;

@RunWith(RobolectricTestRunner.class)
public class LocalPlaybackTest {

	private final ItemRegistry registry = new ItemRegistry();
	private AudioBinder player;

	public static MusicTrack track(String title, String url) {
		return new MusicTrack(title, "0", title, "Ann", "First", "Ann", new Res(new ProtocolInfo("http-get:*:audio/mpeg:*"), 1000L, "0:03:00", 128L, url));
	}

	/** A three-minute track the local player can play, in the registry. */
	public static Long track(ItemRegistry registry, String name) {
		String url = "http://127.0.0.1:8080/" + name + ".mp3";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(180000, 0));
		return registry.addItem(track(name, url));
	}

	private void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle(); // a player made on the main thread reports there
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(done.getAsBoolean());
	}

	/** Lets the threads a playback start or pause leaves (the start, then the notification's build or removal) end in the test that started it. */
	public static void awaitPlaybackThreads() throws InterruptedException {
		for (String name : new String[] { "PlaybackStart", "Build Notification", "Build cancel notification Thread" })
			for (Thread thread : Thread.getAllStackTraces().keySet())
				if (name.equals(thread.getName())) thread.join(5000);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void playsToEnd(final Long id) throws InterruptedException {
		await(() -> player.isPlaying() && id.equals(player.getCurrentTrackId()));
		shadowOf(player.player).invokeCompletionListener();
	}

	@Test
	public void aQueueOfTwoTracksPlaysInOrderThenRepeatsAndShuffles() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		new File(AudioBinder.audioDirectory + "queue.bin").delete(); // another test's saved queue
		StartTest.newProcess();
		player = (AudioBinder) StartTest.bind(AudioService.class); // the Application's queue manager is bound to it too
		player.finishSeeking(); // returns once the worker is up: the saved-queue lookup then comes before this test's queue
		TrackRepository.getInstance().setLibraryInterface(registry);
		MusicQueueManager queue = MusicQueueManager.getInstance();
		final List<Integer> events = new ArrayList<Integer>();
		queue.addListener(new QueueListener() {
			public void onQueueEvent(QueueEvent event) {
				events.add(event.eventType);
			}

			public void onQueueUpdated() {
				events.add(queue.getCurrentIndex());
			}
		});
		for (Looper looper : ShadowLooper.getAllLoopers())
			shadowOf(looper).idle();

		Long one = track(registry, "one"), two = track(registry, "two");
		queue.loadQueue(new LinkedList<Long>(List.of(one, two)), 0);
		playsToEnd(one);
		playsToEnd(two);
		await(() -> !player.isPlaying() && player.getQueueIndex() == 0);

		player.setRepeatMode(1);
		player.play();
		playsToEnd(one);
		playsToEnd(two);
		playsToEnd(one);
		player.setRepeatMode(0);
		player.setShuffleMode(1);
		playsToEnd(two);
		await(() -> player.isPlaying() && one.equals(player.getCurrentTrackId()));
		assertEquals(List.of(QueueEvent.QUEUE_NEW_LOADED, 1, 0, 1, 0, 1, 0), events);
		player.setRepeatMode(1); // shuffled and repeated, the queue starts over after its last track
		playsToEnd(one);
		await(() -> player.isPlaying() && two.equals(player.getCurrentTrackId()));
		awaitPlaybackThreads();
		StartTest.stopService();
	}

	@Test
	public void aRestoredTrackThatFailsWhilePreparingIsShownAndKeptThenAPickedTrackStarts() throws Exception {
		StartTest.newProcess();
		TrackRepository.getInstance().setLibraryInterface(registry);
		Long one = track(registry, "one"), two = track(registry, "two");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:8080/one.mp3"), new ShadowMediaPlayer.MediaInfo(180000, -1)); // never prepared
		File saved = new File(AudioBinder.audioDirectory + "queue.bin"); // the queue as the player saves it
		saved.getParentFile().mkdirs();
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(saved))) {
			out.writeObject(new LinkedList<Long>(List.of(one, two)));
			out.writeObject(new LinkedList<String>());
		}
		player = (AudioBinder) StartTest.bind(AudioService.class);
		await(() -> one.equals(player.getCurrentTrackId()) && shadowOf(player.player).getState() == ShadowMediaPlayer.State.PREPARING);
		shadowOf(player.player).invokeErrorListener(1, 0);
		awaitPlaybackThreads();
		assertEquals(RuntimeEnvironment.getApplication().getString(ResourceIds.StringIds.audiobinder_given_song_track_cannot_be_openned) + " 1",
				ShadowToast.getTextOfLatestToast());
		assertEquals(one, player.getCurrentTrackId());
		player.playIndex(1); // then the user picks another track, which starts
		await(() -> player.isPlaying() && two.equals(player.getCurrentTrackId()));
		awaitPlaybackThreads();
		saved.delete();
		StartTest.stopService();
	}

	@Test
	public void whenTheMediaServerDiesDuringPlayTheNextTrackPlays() throws Exception {
		new File(AudioBinder.audioDirectory + "queue.bin").delete();
		StartTest.newProcess();
		player = (AudioBinder) StartTest.bind(AudioService.class);
		player.finishSeeking();
		TrackRepository.getInstance().setLibraryInterface(registry);
		Long one = track(registry, "one"), two = track(registry, "two");
		MusicQueueManager.getInstance().loadQueue(new LinkedList<Long>(List.of(one, two)), 0);
		await(() -> player.isPlaying() && one.equals(player.getCurrentTrackId()));
		shadowOf(player.player).invokeErrorListener(100, 0); // MEDIA_ERROR_SERVER_DIED
		await(() -> player.isPlaying() && two.equals(player.getCurrentTrackId()));
		awaitPlaybackThreads();
		StartTest.stopService();
	}

	@Test
	public void movingASongAboveAPlayingSongQueuedTwiceKeepsThePlayingCopyCurrent() {
		TrackRepository.getInstance().setLibraryInterface(registry);
		Long one = track(registry, "one"), two = track(registry, "two");
		MusicQueueManager queue = MusicQueueManager.getInstance();
		queue.loadQueue(new LinkedList<Long>(List.of(one, two, one)), 2); // the second copy of "one" plays
		queue.moveItem(0, 1);
		assertEquals(List.of(two, one, one), queue.getQueue());
		assertEquals(2, queue.getCurrentIndex());
	}
}
