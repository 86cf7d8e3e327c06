/*
 * Drives playback on an AirPlay device, fetching a connection for it from ConnectionPool for every
 * command. Choosing a track resolves a URL and sends a play request on its own thread. Play and
 * pause send rate changes, seekTo sends a scrub with a position, and stop sends a stop request on
 * an AsyncTask with retries. A timer polls the device with a scrub request that has no position.
 * The reply is posted to the handler thread, converted from seconds to ms and passed to
 * onProgress, which infers the playing, paused and end-of-data states from how the position moves.
 * State changes and progress reach the registered listeners on the handler thread, and disconnect
 * stops playback, closes the connection and cancels the timer.
 */
package com.lanrario;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.belmenix.audio.remote.RemotePlayer;
import com.belmenix.upnp.mediaserver.mediastore.NImageItem;
import com.belmenix.upnp.mediaserver.mediastore.ProxyVideoItem;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

import org.teleal.cling.support.model.item.ImageItem;
import org.teleal.cling.support.model.item.MusicTrack;

public class AirPlayPlayer implements RemotePlayer {
	private AirPlayDevice device;

	/**
	 * Runs progressTask on its one background thread until disconnect cancels it.
	 */
	Timer timer;
	public Object lock;
	LinkedList<PlayerListener> listeners;
	private TrackInfo currentItem;
	/**
	 * Position from the previous poll, in ms. Each new reading is compared with it to infer state,
	 * and getElapsedMs returns it.
	 */
	private int lastProgressMs = 0;
	/**
	 * When this is false, a stalled position while playing only sets it to true. A stall seen
	 * while it is true switches to paused. It starts true, so the first stall after construction
	 * pauses at once, and it is cleared whenever the position moves.
	 */
	private boolean ignoreNextProgress = true;

	/**
	 * Last state passed to setPlayState: 0 idle, 1 playing, 4 paused, -1 end of data, matching the
	 * codes AudioBinderMaster handles.
	 */
	private int playState = 0;
	private boolean started = false;

	private Object stateLock = new Object();

	/**
	 * Seek target in ms, compared against each polled position while seekDirection is non-zero.
	 */
	private int seekPosition;
	/**
	 * Elapsed position in ms at the moment the seek was requested.
	 */
	private int seekStartPosition;

	/**
	 * 1 - seek forward; -1 - seek backward; 0 - no seek is going on right now
	 */
	private int seekDirection;
	private ProgressTask progressTask;
	private Handler handler;

	public AirPlayPlayer(AirPlayDevice dev) {
		timer = new Timer("N7Timer");
		lock = new Object();
		listeners = new LinkedList<PlayerListener>();
		device = dev;

		progressTask = new ProgressTask();
		// A Handler binds to the looper of the thread that creates it, so listener callbacks and
		// onProgress run on the constructing thread, which must have a looper.
		handler = new Handler();

		// The first tick comes after 1 ms, then one every 1500 ms. Each run sleeps 1300 ms before
		// querying, so the device is asked about 1.3 s after each tick.
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				progressTask.run();
			}
		}, 1, 1500);
	}

	@Override
	public Long getCurrentSongId() {
		// Needs a track set by setSongId, because currentItem is null before that.
		return currentItem.getItemId();
	}

	@Override
	public void setSongId(Long id) {
		// Clears any pending seek so the progress of the new item is read normally.
		seekDirection = 0;

		setPlayState(0);

		currentItem = TrackRepository.getInstance().getItem(id);

		String itemUri = currentItem.getHttpUrl();
		Object o = currentItem.getRawObject();

		// For a proxied video the device gets the item's real path instead of its HTTP URL.
		if (o instanceof ProxyVideoItem) {
			ProxyVideoItem pvi = (ProxyVideoItem) o;
			itemUri = pvi.getRealPath();
		}

		Log.d("n7.AirPlayPlayer", "Play: " + itemUri);

		// The request runs on a separate thread, so setSongId returns before the device answers.
		new PlayTask().startPlayback(itemUri);
	}

	public void playUrl(String uri) {
		Response response = null;

		setPlayState(0);

		AirDeviceConnection connection = ConnectionPool.getConnection(device);
		try {
			// The URI is URL-decoded before it is sent, and playback starts at position 0.
			response = connection.sendCommand(new PlayRequest(URLDecoder
					.decode(uri, "utf-8"), 0d));
			if ((response != null) && (response.getStatusCode() == 200)) {
				Log.e("n7.AirPlayPlayer", "Playing Success");
			} else {
				Log.e("n7.AirPlayPlayer", "Playing ERROR");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	private void changeRate(Double rate) {
		Log.d("n7.AirPlayPlayer", "Change rate");
		Response response = null;
		AirDeviceConnection connection = ConnectionPool.getConnection(device);
		response = connection.sendCommand(new RateRequest(rate));
		if ((response != null) && (response.getStatusCode() == 200)) {
			// Only rates below 1 change the state here. After a resume at rate 1, onProgress sets
			// the playing state once the position advances.
			if (rate < 1) {
				setPlayState(4);
				Log.d("n7.AirPlayPlayer", "Progress Change: STATE_PAUSED");
				Log.e("n7.AirPlayPlayer", "changeRate Success");
			}
		} else {
			Log.e("n7.AirPlayPlayer", "changeRate ERROR");
		}
	}

	public void clearState() {}

	@Override
	public void play() {
		onStart();
		changeRate(1d);
	}

	@Override
	public void pause() {
		// On a 200 reply, changeRate sets state 4 for rate 0.
		changeRate(0d);
	}

	@Override
	public long getDuration() {
		if (currentItem == null) {
			return -1;
		} else {
			return currentItem.getDuration();
		}
	}

	private void onStart() {}

	/**
	 * Progress is in ms. The field lastProgressMs holds the previous progress. The duration
	 * argument is only passed on to listeners.
	 */
	public void onProgress(int progress, int duration) {
		// During a seek, state inference is suspended. Example: seeking back from 60000 to 20000
		// with a last reading of 61000, a reading of 21000 meets the target, but the previous
		// reading is not below 60000. The seek therefore ends on the next reading, such as 22000
		// after 21000.
		if (seekDirection != 0) {
			if (progress >= seekPosition) {
				if ((seekDirection == 1) && (seekStartPosition < progress)) {
					seekDirection = 0;
				} else {
					if ((seekDirection == -1) && (seekStartPosition > this.lastProgressMs)) {
						seekDirection = 0;
					}
				}
			}
		} else {
			// A zero position after a non-zero one, while playing an item with a known duration,
			// is taken as the end of the media (state -1).
			if (progress == 0) {
				ignoreNextProgress = false;
				if ((this.lastProgressMs > 0) && (currentItem != null) && (getDuration() > 0)) {
					if (playState == 1) {
						Log.d("n7.AirPlayPlayer", "Progress Change: STATE_END_OF_DATA");
						setPlayState(-1);
					}
				}
			} else {
				// A repeated non-zero position while playing means the device has stopped
				// advancing, and ignoreNextProgress decides whether this counts as a pause yet.
				if ((this.lastProgressMs > 0) && (this.lastProgressMs == progress) && (playState == 1)) {
					if (ignoreNextProgress) {
						setPlayState(4);
						Log.d("n7.AirPlayPlayer", "Progress Change: STATE_PAUSED");
					} else {
						ignoreNextProgress = true;
					}
				} else if ((this.lastProgressMs >= 0) && (this.lastProgressMs < progress) && (playState != 1)) {
					ignoreNextProgress = false;
					setPlayState(1);
					Log.d("n7.AirPlayPlayer", "Progress Change: STATE_PLAYING");
				} else {
					ignoreNextProgress = false;
				}
			}
		}

		// This is stored during a seek too, so the backward-seek check compares against the
		// previous reading.
		this.lastProgressMs = progress;
		for (PlayerListener listener : listeners) {
			listener.onProgress(progress, duration);
		}
	}

	public void setPlayState(final int state) {
		playState = state;

		// playState changes at once on the calling thread, while listeners hear of it later on the
		// handler thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (RemotePlayer.PlayerListener listener : listeners) {
					listener.onStateChanged(state);
				}
			}
		});
	}

	@Override
	public void stop() {
		clearState();
		new ConnectTask().execute((Void) null, (Void) null);
	}

	/**
	 * Called with 1, this sends stop up to three times (counts 1, 2 and 3). With ConnectTask's
	 * first try, the device gets at most four stop requests.
	 */
	public void retryConnect(int retryCount) {
		Response response = null;
		AirDeviceConnection connection = ConnectionPool.getConnection(device);
		response = connection.sendCommand(new StopRequest());
		if ((response == null) || (response.getStatusCode() != 200)) {
			if (retryCount < 3) {
				retryConnect(retryCount + 1);
			}
		}
	}

	@Override
	public void next() {

	}

	@Override
	public void previous() {

	}

	@Override
	public void setTrack(MusicTrack track) {
		setPlayState(0);
		// Unlike setSongId, this leaves currentItem unchanged, so getDuration and end-of-data
		// detection still see the previous item.
		String itemUri = DidlUtils.getItemUri(track);
		PlayTask playTask = new PlayTask();
		playTask.startPlayback(itemUri);
	}

	public class PlayTask {

		public PlayTask() {};

		/**
		 * Only params[0] is used.
		 */
		protected void startPlayback(final String... params) {
			ExceptionHandlingThread playTask = new ExceptionHandlingThread(new Runnable() {
				@Override
				public void run() {
					playUrl(params[0]);
				}
			}, "PlayTask");
			playTask.start();

		}
	}

	public class ProgressTask implements Runnable {
		boolean running;

		public ProgressTask() {
			running = true;
		}

		public void cancel() {
			running = false;
		}

		@Override
		public void run() {
			AirDeviceConnection connection = null;
			Response response = null;
			try {
				// Each poll waits 1.3 s inside the timer thread. An interrupt only prints the
				// stack trace and the poll goes on.
				Thread.sleep(1300);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			connection = ConnectionPool.getConnection(device);
			try {
				// A scrub request without a position is sent to query the position; the reply is
				// read for position and duration parameters.
				response = connection.sendCommand(new ScrubRequest());

				if (response == null) {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			if (response.getStatusCode() == 200) {
				double position = 0d;
				double duration = 0d;

				String positionString = response.getParameters().get("position");
				String durationString = response.getParameters().get("duration");

				// If parsing fails, any value not yet parsed stays 0. A bad position reports 0,
				// which onProgress can take as end of data while playing.
				try {
					position = Double.parseDouble(positionString);
					duration = Double.parseDouble(durationString);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The cast drops any fraction: 12.8 s becomes 12 and reaches onProgress as 12000
				// ms.
				postProgress((int) position, (int) duration);
			} else {
				Log.e("n7.AirPlayPlayer", "ProgressTask ERROR");
			}
		}

		protected void postProgress(final Integer progress, final Integer duration) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (progress != null) {
						// Converts seconds to ms for onProgress and its listeners.
						onProgress(progress * 1000, duration * 1000);
					}
				}
			});
		}
	}

	public class ConnectTask extends AsyncTask<Void, Void, Void> {

		public ConnectTask() {

		};

		@Override
		protected Void doInBackground(Void... params) {
			Response response = null;
			AirDeviceConnection connection = ConnectionPool.getConnection(device);
			try {
				response = connection.sendCommand(new StopRequest());
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			// A missing or non-200 reply starts the retry chain, but an exception ends the task
			// without retrying.
			if ((response == null) || (response.getStatusCode() != 200)) {
				retryConnect(1);
			}
			return null;
		}
	}

	@Override
	public void showImage(ImageItem item) {
		Log.d("n7.AirPlayPlayer", "sendImage");
		String itemUri = DidlUtils.getItemUri(item);

		// For an NImageItem the local path is passed as the second parameter, which PhotoTask
		// sends as the thumbnail.
		if (item instanceof NImageItem) {
			new PhotoTask().execute(itemUri, ((NImageItem) item).getLocalPath());
		} else {
			new PhotoTask().execute(itemUri);
		}
		Log.d("n7.AirPlayPlayer", "IMG: " + itemUri);
	}

	public class PhotoTask extends AsyncTask<String, Void, AirDeviceConnection> {

		public PhotoTask() {

		};

		@Override
		protected AirDeviceConnection doInBackground(String... params) {
			Log.d("n7.AirPlayPlayer", "PhotoTask start..");
			AirDeviceConnection connection = ConnectionPool.getConnection(device);
			try {
				// The decoded form is only logged; the raw source string is sent.
				Log.d("n7.AirPlayPlayer", URLDecoder.decode(params[0], "utf-8"));

				final String source = params[0];
				final String thumbnail = (params.length > 1) ? params[1] : null;

				Response response = connection.sendCommand((AirPlayRequest) new PhotoRequest(source, thumbnail));
				if ((response != null) && (response.getStatusCode() == 200)) {
					Log.e("n7.AirPlayPlayer", "PhotoTask Success");
				} else {
					Log.e("n7.AirPlayPlayer", "PhotoTask ERROR");
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// The connection is returned only to onPostExecute, which logs and passes it to the
			// superclass.
			return connection;
		}

		@Override
		protected void onPostExecute(AirDeviceConnection conn) {
			Log.d("n7.AirPlayPlayer", "PhotoTask end..");
			super.onPostExecute(conn);
		}
	}

	@Override
	public void seekTo(int posMsec) {
		Log.d("n7.AirPlayPlayer", "seek request: " + posMsec);
		// Integer division happens before widening, so 2500 ms becomes 2.0 s and seeks land on
		// whole seconds.
		double position = posMsec / 1000;

		Response response = null;
		AirDeviceConnection connection = ConnectionPool.getConnection(device);

		// Both values are in ms. getElapsedMs returns the last polled position.
		seekStartPosition = getElapsedMs();
		this.seekPosition = posMsec;

		// The direction is set before the request is sent, so polls that arrive during the request
		// are already treated as part of the seek.
		if (posMsec < getElapsedMs()) {
			seekDirection = -1;
		} else {
			seekDirection = 1;
		}

		// A scrub with a position seeks, unlike the query without one in ProgressTask.
		response = connection.sendCommand(new ScrubRequest(position));

		if ((response != null) && (response.getStatusCode() == 200)) {
			Log.e("n7.AirPlayPlayer", "seekMedia Success");
		} else {
			Log.e("n7.AirPlayPlayer", "seekMedia ERROR");
		}
	}

	@Override
	public void seekWithCallback(final int msec, ResultCallback2<Integer> callback) {
		Log.d("n7.AirPlayPlayer", "seek async request: " + msec);
	}

	@Override
	public void stopWithCallback(ValueCallback<Boolean> callback) {
		// Reports success at once without contacting the device.
		callback.onValue(true);
	}

	@Override
	public void testConnection(ValueCallback<Boolean> callback) {}

	@Override
	public int getElapsedMs() {
		Log.d("n7.AirPlayPlayer", "getDuration");
		// Returns the last polled position, which can be up to one polling interval old.
		return lastProgressMs;
	}

	@Override
	public int getVolume() {
		return 0;
	}

	@Override
	public void disconnect() {
		// stop only queues an AsyncTask, so its stop request may run after the disconnect below.
		stop();
		Log.d("n7.AirPlayPlayer", "destroy");
		progressTask.cancel();
		ConnectionPool.getConnection(device).disconnect();

		// Cancelling the timer ends polling, and purge drops the cancelled task from its queue.
		timer.cancel();
		timer.purge();
	}

	@Override
	public void addListener(PlayerListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeListener(PlayerListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void setMuted(boolean mute) {}

	@Override
	public void setVolume(float volume) {}

	@Override
	public void adjustVolume(float delta) {}

	@Override
	public long getMaxVolume() {
		return 0;
	}
}
