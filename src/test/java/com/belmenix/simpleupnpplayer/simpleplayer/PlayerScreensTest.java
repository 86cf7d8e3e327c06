package com.belmenix.simpleupnpplayer.simpleplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.SeekBar;

import com.belmenix.audio.AudioService;
import com.belmenix.simpleupnpplayer.R;
import com.belmenix.simpleupnpplayer.StartTest;
import com.belmenix.simpleupnpplayer.launcher.HelpActivity;
import com.belmenix.simpleupnpplayer.service.NServiceUpnp;
import com.belmenix.upnp.service.ServiceUpnp;
import com.lanrario.AudioBinder;
import com.lanrario.DeviceInfo;
import com.lanrario.MusicQueueManager;
import com.lanrario.ItemRegistry;
import com.lanrario.LocalPlaybackTest;
import com.lanrario.MediaStoreLoaderTest;
import com.lanrario.TextInfoFragment;
import com.lanrario.TrackRepository;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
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
import org.teleal.cling.binding.annotations.UpnpOutputArgument;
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
import org.teleal.cling.model.types.UnsignedIntegerTwoBytes;
import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.PositionInfo;
import org.teleal.cling.support.model.ProtocolInfo;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.item.Photo;
import org.teleal.cling.support.renderingcontrol.AbstractAudioRenderingControl;

/** The screens that play, started from the home screen, against a renderer on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreensTest {

	public static final BlockingQueue<String> received = new LinkedBlockingQueue<String>();

	@org.teleal.cling.binding.annotations.UpnpService(serviceId = @UpnpServiceId("AVTransport"), serviceType = @UpnpServiceType("AVTransport"))
	public static class Transport {
		private String time = "0:00:00";

		@UpnpAction
		public void setAVTransportURI(@UpnpInputArgument(name = "InstanceID") UnsignedIntegerFourBytes id,
				@UpnpInputArgument(name = "CurrentURI") String uri, @UpnpInputArgument(name = "CurrentURIMetaData") String metaData) {
			received.add("SetAVTransportURI " + uri);
			time = "0:00:00";
		}

		/** Plays whatever it is sent: three minutes long, at the last seek's target. */
		@UpnpAction(out = @UpnpOutputArgument(name = "CurrentTransportState"))
		public String getTransportInfo(@UpnpInputArgument(name = "InstanceID") UnsignedIntegerFourBytes id) {
			return "PLAYING";
		}

		@UpnpAction(out = { @UpnpOutputArgument(name = "Track"), @UpnpOutputArgument(name = "TrackDuration"), @UpnpOutputArgument(name = "TrackMetaData"),
				@UpnpOutputArgument(name = "TrackURI"), @UpnpOutputArgument(name = "RelTime"), @UpnpOutputArgument(name = "AbsTime"),
				@UpnpOutputArgument(name = "RelCount"), @UpnpOutputArgument(name = "AbsCount") })
		public PositionInfo getPositionInfo(@UpnpInputArgument(name = "InstanceID") UnsignedIntegerFourBytes id) {
			return new PositionInfo(0, "0:03:00", "", "", time, time, 0, 0);
		}

		@UpnpAction
		public void play(@UpnpInputArgument(name = "InstanceID") UnsignedIntegerFourBytes id, @UpnpInputArgument(name = "Speed") String speed) {
			received.add("Play");
		}

		@UpnpAction
		public void stop(@UpnpInputArgument(name = "InstanceID") UnsignedIntegerFourBytes id) {
		}

		@UpnpAction
		public void pause(@UpnpInputArgument(name = "InstanceID") UnsignedIntegerFourBytes id) {
			received.add("Pause");
		}

		@UpnpAction
		public void seek(@UpnpInputArgument(name = "InstanceID") UnsignedIntegerFourBytes id, @UpnpInputArgument(name = "Unit") String unit,
				@UpnpInputArgument(name = "Target") String target) {
			received.add("Seek " + target);
			time = target;
		}
	}

	public static class Rendering extends AbstractAudioRenderingControl {
		public boolean getMute(UnsignedIntegerFourBytes id, String channel) { return false; }
		public void setMute(UnsignedIntegerFourBytes id, String channel, boolean mute) { }
		private UnsignedIntegerTwoBytes volume = new UnsignedIntegerTwoBytes(20);
		public UnsignedIntegerTwoBytes getVolume(UnsignedIntegerFourBytes id, String channel) { return volume; }
		public void setVolume(UnsignedIntegerFourBytes id, String channel, UnsignedIntegerTwoBytes volume) { this.volume = volume; received.add("SetVolume " + volume.getValue()); }
	}

	private final Properties settings = (Properties) System.getProperties().clone();
	private UpnpService host;
	private NServiceUpnp service;
	private static AudioBinder player;

	public static LocalService<?> bind(Class<?> implementation) {
		LocalService service = new AnnotationLocalServiceBinder().read(implementation);
		service.setManager(new DefaultServiceManager(service, implementation));
		return service;
	}

	/** Points SSDP, the UPnP hosts and AirPlay at 127.0.0.1, SSDP on a free port. */
	public static void loopback() throws Exception {
		try (DatagramSocket free = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			System.setProperty("upnp.ssdp.port", String.valueOf(free.getLocalPort()));
		}
		System.setProperty("upnp.ssdp.address", "127.0.0.1");
		System.setProperty("upnp.interface", "127.0.0.1");
		System.setProperty("airplay.interface", "127.0.0.1");
	}

	/** A renderer of that name; what it receives goes to {@link #received}. */
	private static LocalDevice renderer(String name) throws Exception {
		return new LocalDevice(new DeviceIdentity(UDN.uniqueSystemIdentifier(name)), new UDADeviceType("MediaRenderer", 1),
				new DeviceDetails(name, new ManufacturerDetails("Test", ""), new ModelDetails("Renderer", "", "1", "")),
				null, new LocalService[] { bind(Transport.class), bind(Rendering.class) });
	}

	/** Publishes "Test renderer" on 127.0.0.1. */
	public static UpnpService startRenderer() throws Exception {
		loopback();
		UpnpService host = new UpnpServiceImpl();
		host.getRegistry().addDevice(renderer("Test renderer"));
		received.clear();
		return host;
	}

	/** Binds the player and the app's UPnP service as their clients do; Android creates them. */
	public static NServiceUpnp startServices() throws Exception {
		StartTest.newProcess();
		player = (AudioBinder) StartTest.bind(AudioService.class);
		return (NServiceUpnp) ((ServiceUpnp.LocalBinder) StartTest.bind(NServiceUpnp.class)).getServiceUpnp();
	}

	@Before
	public void start() throws Exception {
		Robolectric.buildContentProvider(MediaStoreLoaderTest.Media.class).create(MediaStore.AUTHORITY);
		host = startRenderer();
		service = startServices();
	}

	/** Ends what startServices and startRenderer began, once the playback threads are done. */
	public static void shutdown(UpnpService host) throws InterruptedException {
		LocalPlaybackTest.awaitPlaybackThreads();
		StartTest.stopService();
		if (host != null) host.shutdown();
	}

	@After
	public void stop() throws Exception {
		shutdown(host);
		System.setProperties(settings);
	}

	public static void await(BooleanSupplier done) throws InterruptedException {
		boolean ok = false;
		for (int i = 0; i < 1000 && !(ok = done.getAsBoolean()); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
		assertTrue(ok);
	}

	/** The renderer's next message other than a seek (a chosen renderer also gets the place that carries over); null after 10 s. */
	public static String next() throws InterruptedException {
		for (int i = 0; i < 1000; i++) {
			String message = received.poll();
			if (message != null && !message.startsWith("Seek"))
				return message;
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
		return null;
	}

	/** Waits for the renderer to receive the message, skipping the others. */
	private static void expect(final String message) throws InterruptedException {
		await(() -> message.equals(received.poll()));
	}

	private static String url(String name) {
		return "http://127.0.0.1:8080/" + name + ".mp3";
	}

	/** Plays the tracks as the home screen's list does, then chooses the test renderer in the player's dialog. */
	private ActivitySimplePlayer playFromHome(String... names) throws Exception {
		HelpActivity home = Robolectric.buildActivity(HelpActivity.class).setup().get();
		LinkedList<DIDLObject> tracks = new LinkedList<DIDLObject>();
		for (String name : names)
			tracks.add(LocalPlaybackTest.track(name, url(name)));
		home.playAll(tracks, 0, null);
		ActivitySimplePlayer screen = chooseRenderer(Robolectric.buildActivity(ActivitySimplePlayer.class, shadowOf(home).getNextStartedActivity()).setup().get());
		expect("SetAVTransportURI " + url(names[0]));
		expect("Play");
		return screen;
	}

	/** The row of the renderer of that name in the list, -1 while it is not listed. */
	private static int row(AdapterView<?> list, String name) {
		return row(list, renderer -> name.equals(renderer.getName()));
	}

	private static int row(AdapterView<?> list, Predicate<DeviceInfo> match) {
		for (int i = 0; list != null && i < list.getCount(); i++)
			if (list.getItemAtPosition(i) instanceof DeviceInfo && match.test((DeviceInfo) list.getItemAtPosition(i))) return i;
		return -1;
	}

	public static <T extends FragmentActivity> T chooseRenderer(final T screen) throws Exception {
		return chooseRenderer(screen, renderer -> "Test renderer".equals(renderer.getName()));
	}

	/** Clicks the first renderer that matches in the player's dialog. */
	public static <T extends FragmentActivity> T chooseRenderer(final T screen, final Predicate<DeviceInfo> match) throws Exception {
		final ListView[] list = new ListView[1];
		await(() -> {
			DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("DeviceChoose");
			list[0] = dialog == null || dialog.getView() == null ? null : (ListView) dialog.getView().findViewById(R.id.deviceList);
			return row(list[0], match) >= 0;
		});
		list[0].performItemClick(null, row(list[0], match), 0);
		return screen;
	}

	@Test
	public void theChosenRendererPlaysWhatHomeSentAndTheButtonsAndVolumeKeysReachIt() throws Exception {
		ActivitySimplePlayer screen = playFromHome("one", "two");
		screen.findViewById(R.id.pause_btn).performClick();
		expect("Pause");
		screen.findViewById(R.id.next_btn).performClick();
		expect("SetAVTransportURI " + url("two"));
		screen.findViewById(R.id.prev_btn).performClick();
		expect("SetAVTransportURI " + url("one"));
		await(() -> service.getPlayback().getDuration() == 180000);
		SeekBar progress = (SeekBar) screen.findViewById(R.id.progress_bars);
		progress.setProgress(progress.getMax() / 2);
		shadowOf(progress).getOnSeekBarChangeListener().onStopTrackingTouch(progress);
		expect("Seek 0:01:30.000");
		// Now playing, opened again, switches to another renderer, which plays the track on.
		host.getRegistry().addDevice(renderer("Other renderer"));
		Spinner renderers = (Spinner) Robolectric.buildActivity(ActivitySimplePlayer.class).setup().get().findViewById(R.id.deviceSelector);
		await(() -> row(renderers, "Other renderer") >= 0 && renderers.getSelectedItemPosition() == row(renderers, "Test renderer"));
		renderers.setSelection(row(renderers, "Other renderer"));
		expect("SetAVTransportURI " + url("one"));
		expect("Play");
		screen.findViewById(R.id.repeat_btn).performClick();
		screen.findViewById(R.id.shuffle_btn).performClick();
		assertEquals(1, player.getRepeatMode());
		assertEquals(1, player.getShuffleMode());

		screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		await(() -> screen.volumeController.isShowing());
		assertEquals(21, ((SeekBar) screen.findViewById(R.id.music_seek)).getProgress()); // 20 of the renderer's 100, one popup step up
		expect("SetVolume 25"); // a key moves the renderer by 0.05 of its range
		screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		expect("SetVolume 20");
		await(() -> shadowOf(player.getService()).getLastForegroundNotification() != null);
		View notification = shadowOf(player.getService()).getLastForegroundNotification().bigContentView.apply(screen, null);
		for (int[] button : new int[][] { { R.id.vol_plus, 21 }, { R.id.vol_minus, 20 } }) {
			notification.findViewById(button[0]).performClick();
			Intent rise;
			while (!String.valueOf((rise = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).getAction()).contains("ACTION_VOLUME_RISE"));
			service.onStartCommand(rise, 0, 1);
			expect("SetVolume " + button[1]);
		}
		for (int[] slider : new int[][] { { R.id.music_seek, 50 }, { R.id.ring_seek, 100 }, { R.id.local_music_seek, 0 } }) {
			SeekBar bar = (SeekBar) screen.findViewById(slider[0]);
			bar.setProgress(bar.getMax() * slider[1] / 100);
			shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		}
		expect("SetVolume 50");
		AudioManager audio = (AudioManager) screen.getSystemService(Context.AUDIO_SERVICE);
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_RING), audio.getStreamVolume(AudioManager.STREAM_RING));
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	private static void drag(ListView list, int row, float dx, float dy) {
		View view = list.getChildAt(row);
		float x = view.getWidth() / 2f, y = view.getTop() + view.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(dx == 0 ? ViewConfiguration.getLongPressTimeout() + 10 : 10));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	private static String names() {
		String names = "";
		for (Long id : MusicQueueManager.getInstance().getQueue())
			names += TrackRepository.getInstance().getItem(id).getName() + " ";
		return names.trim();
	}

	@Test
	public void theQueueJumpsReordersAndRemovesAndThePagerFollows() throws Exception {
		final ActivitySimplePlayer screen = playFromHome("one", "two", "three");
		final ListView queue = (ListView) ((ViewGroup) screen.findViewById(R.id.playlist_list)).getChildAt(0);
		await(() -> queue.getChildCount() == 3);
		queue.performItemClick(queue.getChildAt(2), 2, 2);
		expect("SetAVTransportURI " + url("three"));
		await(() -> {
			for (Fragment page : screen.getSupportFragmentManager().findFragmentById(R.id.fragment_frame).getChildFragmentManager().getFragments())
				if (page instanceof TextInfoFragment && ((TextInfoFragment) page).getPosition() == 2 && page.getView() != null)
					return "three".equals(((TextView) page.getView().findViewById(R.id.textView1)).getText().toString());
			return false;
		});
		drag(queue, 0, 0, queue.getChildAt(1).getTop() - queue.getChildAt(0).getTop());
		assertEquals("two one three", names());
		drag(queue, 0, queue.getWidth(), 0);
		assertEquals("one three", names());
	}

	private static Uri insert(Uri table, String title, String mime) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.TITLE, title);
		values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
		values.put(MediaStore.MediaColumns.DATA, "/sdcard/" + title);
		values.put(MediaStore.MediaColumns.SIZE, 1000L);
		values.put(MediaStore.MediaColumns.DURATION, 180000L);
		return RuntimeEnvironment.getApplication().getContentResolver().insert(table, values);
	}

	@Test
	public void aPickedFileAllMusicShuffledAndPicturesWithTheirSlideshowGoToTheRenderer() throws Exception {
		for (int i = 0; i < 6; i++)
			insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "song" + i + ".mp3", "audio/mpeg");
		Uri picked = insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "picked.mp3", "audio/mpeg"); // last: all music starts at a random track but never the last
		Application app = RuntimeEnvironment.getApplication();
		chooseRenderer(Robolectric.buildActivity(ActivitySimplePlayer.class, new Intent(Intent.ACTION_VIEW)
				.setDataAndType(picked, "audio/*").setComponent(new ComponentName(app, ActivitySimplePlayer.class))).setup().get());
		final String stream = "/music/" + ContentUris.parseId(picked) + "/";
		await(() -> { String m = received.poll(); return m != null && m.startsWith("SetAVTransportURI http") && m.contains(stream); });

		Robolectric.buildActivity(ActivitySimplePlayer.class, new Intent(ActivitySimplePlayer.ACTION_PLAY_ALL_MUSIC)
				.setComponent(new ComponentName(app, ActivitySimplePlayer.class))).setup();
		await(() -> { String m = received.poll(); return m != null && m.startsWith("SetAVTransportURI http") && m.contains("/music/") && !m.contains(stream); });
		assertEquals(1, player.getShuffleMode());
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if ("Play Local Now".equals(thread.getName())) thread.join(5000);
		String[] queued = names().split(" ");
		Arrays.sort(queued);
		assertEquals("picked.mp3 song0.mp3 song1.mp3 song2.mp3 song3.mp3 song4.mp3 song5.mp3", String.join(" ", queued));

		ItemRegistry registry = (ItemRegistry) TrackRepository.getInstance().getLibraryInterface();
		LinkedList<Long> pictures = new LinkedList<Long>();
		for (String name : new String[] { "sun", "moon" })
			pictures.add(registry.addItem(new Photo(name, "0", name, "Ann", "Sky", new Res(new ProtocolInfo("http-get:*:image/jpeg:*"), 1000L, "http://127.0.0.1:8080/" + name + ".jpg"))));
		HelpActivity home = Robolectric.buildActivity(HelpActivity.class).setup().get();
		home.showImages(pictures, 0, null);
		ActivityImageViewer viewer = Robolectric.buildActivity(ActivityImageViewer.class, shadowOf(home).getNextStartedActivity()).setup().get();
		expect("SetAVTransportURI http://127.0.0.1:8080/sun.jpg");
		viewer.findViewById(R.id.play_image).performClick();
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
		pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		pager.setCurrentItem(1);
		expect("SetAVTransportURI http://127.0.0.1:8080/moon.jpg");
	}
}
