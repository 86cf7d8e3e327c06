/*
 * Base for player screens that mirror the state of a remote UPnP audio controller and send the
 * user's play, pause, skip and seek actions back to it. Once the host activity is attached and the
 * controller is ready, onResume reads the queue, play state and progress once, then registers
 * playbackListener and trackListener for later changes. Those listeners fill the shared title,
 * album, cover, time and seek views and pass queue and item changes to the subclass's abstract
 * hooks. View updates are posted to handler, and play and pause clicks share a 600 ms debounce
 * through delayedAction and the state field.
 */
package com.lanrario;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belmenix.common.AutoImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.TimeZone;

import org.teleal.cling.support.model.TransportState;

public abstract class BasePlayerFragment extends BaseFragment {

	private static final String TAG = "n7.FragmentBasePlayer";

	enum PlayState {
		Play, Pause
	}

	public TextView titleView, albumView, elapsedView, durationView;
	public ImageButton playButton, pauseButton, nextButton, prevButton;

	/**
	 * Holds the host activity as PlayerCallbacks from onAttach until onDetach sets it back to
	 * null.
	 */
	public PlayerCallbacks mCallback;

	public AutoImageView coverView;
	public SeekBar seekBar;
	/**
	 * Created with the fragment, so it posts to the Looper of the thread that constructs the
	 * fragment; every view update in this class goes through it.
	 */
	Handler handler = new Handler();

	/**
	 * Formats a millisecond count as minutes and seconds; with the zone set to UTC, 125000 ms
	 * prints as 02:05 with no local offset added.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss");
	{
		timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
	/**
	 * Which deferred command delayedAction should send; written only by the repeat-click branches
	 * of the play and pause listeners.
	 */
	private PlayState state;

	/**
	 * Receives controller callbacks and turns them into view updates and calls to the subclass
	 * hooks.
	 */
	AudioStateListener playbackListener = new AudioStateListener() {

		@Override
		public void onStateChanged(int playbackState) {
			Log.d(TAG, "onPlaybackStateChanged " + playbackState);

			// State 4 (logged as paused) shows the play button and state 1 (logged as playing)
			// shows the pause button; any other value leaves both buttons as they are.
			if (playbackState == 4) {
				updatePlayPauseButtons(true);
				Log.d(TAG, "onPlaybackStateChanged PAUSED");
			} else if (playbackState == 1) {
				updatePlayPauseButtons(false);
				Log.d(TAG, "onPlaybackStateChanged PLAYING");
			}
		}

		@Override
		public void onItemChanged(Long itemId, int position) {
			// Track details come from the TrackRepository singleton by id; an unknown id stops
			// here, so the views keep the old track and the subclass hook is not called.
			TrackInfo track = TrackRepository.getInstance().getItem(itemId);
			if (track == null)
				return;
			if (titleView != null)
				titleView.setText(track.getName());
			if (albumView != null)
				albumView.setText(track.getAlbumName());
			if (coverView != null) {
				coverView.setImageUrl(track.getCoverPath());
			}
			BasePlayerFragment.this.onItemChanged(itemId, position);
		}

		@Override
		public void onQueueChanged(LinkedList<Long> contents, int tempQueue) {
			// Wraps the raw list and the int into a PlaybackQueueSnapshot so subclasses see the
			// same type that trackListener and loadTrack deliver.
			PlaybackQueueSnapshot playback = new PlaybackQueueSnapshot(tempQueue, contents);
			BasePlayerFragment.this.onQueueChanged(playback);
		}

		@Override
		public void onProgressChanged(final int position, final int duration) {
			// Posted at the front of the handler's queue so the newest progress is drawn ahead of
			// other pending posts such as button changes.
			handler.postAtFrontOfQueue(new Runnable() {
				@Override
				public void run() {
					BasePlayerFragment.this.updateProgress(position, duration);
					if (elapsedView != null)
						elapsedView.setText(timeFormat.format(new Date(position)));
					if (durationView != null)
						durationView.setText(timeFormat.format(new Date(duration)));
				}
			});

		}
	};

	public abstract void onItemChanged(Long itemId, int position);

	public abstract void onQueueChanged(PlaybackQueueSnapshot queue);

	/**
	 * Forwards transport events unchanged to the subclass's onQueueChanged.
	 */
	UpnpManager.TransportListener trackListener = new UpnpManager.TransportListener() {
		@Override
		public void onTransportEvent(PlaybackQueueSnapshot playback) {
			onQueueChanged(playback);
		}
	};

	/**
	 * Returns null before attach or after detach; otherwise the activity, which must implement
	 * PlayerCallbacks, supplies the UpnpManager.
	 */
	protected UpnpManager getPlayer() {
		if (getActivity() == null)
			return null;
		return ((PlayerCallbacks) getActivity()).getUpnpHost();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.d(TAG, "onAttach");
		// A host that does not implement PlayerCallbacks fails here with a message naming the
		// activity, rather than at a later cast.
		try {
			mCallback = (PlayerCallbacks) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement PlayerFragmentCallback");
		}

	}

	@Override
	public void onDetach() {
		mCallback = null;
		super.onDetach();
	}

	@Override
	public void onResume() {

		// Work that needs the controller waits for runWhenReady; this first callback sets up
		// seeking, asks for the queue and takes a one-time reading of state and progress.
		getPlayer().runWhenReady(new UpnpManager.ConnectionCallback() {
			
			@Override
			public void onReady() {
				if (getPlayer() != null) {
					seekBar.setOnSeekBarChangeListener(seekListener);
					Log.d(TAG, "Audio interface is register");
					// The queue arrives asynchronously through the ValueCallback and goes to
					// loadTrack, which also reads the current track.
					mCallback.getUpnpHost().getAudioController().requestPlaybackQueue(new ValueCallback() {
						@Override
						public void onValue(Object value) {
							loadTrack((PlaybackQueueSnapshot)value);
						}
					});
					int playbackState = mCallback.getUpnpHost().getAudioController().getAudioState();
					if (playbackState == 4) {
						updatePlayPauseButtons(true);
					} else if (playbackState == 1) {
						updatePlayPauseButtons(false);
					}
					// Read once on connect. Later progress arrives through onProgressChanged.
					final long duration = mCallback.getUpnpHost().getAudioController().getDuration(); 
					final int position = mCallback.getUpnpHost().getAudioController().getCurrentPosition();
					// Same drawing as playbackListener.onProgressChanged, fed here with the values
					// read on connect; the long duration is cast to int for the seek bar.
					handler.postAtFrontOfQueue(new Runnable() {
						@Override
						public void run() {
							BasePlayerFragment.this.updateProgress(position, (int)duration);
							if (elapsedView != null)
								elapsedView.setText(timeFormat.format(new Date(position)));
							if (durationView != null)
								durationView.setText(timeFormat.format(new Date(duration)));
						}
					});
				}
			}
		});
		// The two controller listeners are registered in a separate ready callback; after that,
		// state, item, queue and progress changes arrive through playbackListener and
		// trackListener.
		mCallback.getUpnpHost().runWhenReady(new UpnpManager.ConnectionCallback() {
			@Override
			public void onReady() {
				UpnpManager player = getPlayer();
				if (player != null) {
					player.getAudioController().addTransportListener(trackListener);
					player.getAudioController().addStateListener(playbackListener);
				}
			}
		});
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);
		}
		if (nextButton != null) {
			nextButton.setOnClickListener(nextClickListener);
		}
		if (prevButton != null) {
			prevButton.setOnClickListener(prevClickListener);
		}
		Log.d(TAG, "onViewCreated");
		// This listener is replaced by seekListener once the controller is ready in onResume; both
		// send the same fraction.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The bar is read on a 0 to 1000 scale matching updateProgress, so progress 250
				// seeks to 0.25 of the track.
				float progress = seekBar.getProgress() * 1f / 1000f;
				getPlayer().getAudioController().seekTo(progress);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				
			}
		});
	}

	/**
	 * Applies a queue snapshot: the subclass gets the queue first, then title, album, cover and
	 * item position are read from the controller's current media, then the buttons follow the UPnP
	 * transport state.
	 */
	public void loadTrack(PlaybackQueueSnapshot playback) {
		onQueueChanged(playback);
		TrackInfo track = mCallback.getUpnpHost().getAudioController().getCurrentMedia();
		// With no current media the method stops after passing on the queue, so views and buttons
		// keep their previous contents.
		if (track == null)
			return;
		if (titleView != null)
			titleView.setText(track.getName());
		if (albumView != null)
			albumView.setText(track.getAlbumName());
		if (coverView != null)
			coverView.setImageUrl(track.getCoverPath());
		onItemChanged(track.getItemId(), mCallback.getUpnpHost().getAudioController().getPlaylistPosition());
		TransportState state = mCallback.getUpnpHost().getAudioController().getTransportState();

		// PLAYING shows the pause button and PAUSED_PLAYBACK shows the play button; any other
		// transport state changes neither.
		if (state == TransportState.PLAYING) {
			Log.d(TAG, "loadCurrentTrackData PLAYING");
			updatePlayPauseButtons(false);
		} else if (state == TransportState.PAUSED_PLAYBACK) {
			Log.d(TAG, "loadCurrentTrackData PAUSED");
			updatePlayPauseButtons(true);
		}
	}

	/**
	 * Debounce window in milliseconds shared by the play and pause buttons.
	 */
	private static final int PLAY_DELAY = 600;
	private long lastPlayClick = 0;
	private long lastPauseClick = 0;

	/**
	 * Swaps the buttons at once, then resumes immediately if the last play click was more than
	 * PLAY_DELAY ago; a click inside the window defers the resume instead. Example: clicks at 0,
	 * 300 and 500 ms resume at 0, schedule a resume for 900, then move it to 1100, so the burst
	 * sends one further resume.
	 */
	View.OnClickListener playClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			updatePlayPauseButtons(false);
			long now = System.currentTimeMillis();
			if (now - lastPlayClick > PLAY_DELAY) {
				// Cancelling here also drops a pending deferred pause, so a quick pause followed
				// by play ends in playing.
				handler.removeCallbacks(delayedAction);
				getPlayer().getAudioController().resumePlayback();
			} else {
				// Removing before posting keeps at most one delayedAction queued; each repeat
				// click moves it PLAY_DELAY past itself.
				handler.removeCallbacks(delayedAction);
				state = PlayState.Play;
				handler.postDelayed(delayedAction, PLAY_DELAY);
			}
			// Measured from this click, so any further click within 600 ms is deferred again.
			lastPlayClick = System.currentTimeMillis();
		}
	};

	/**
	 * Sends whichever command the last repeat click chose and stamps that button's click time, so
	 * a click soon after the deferred command is deferred too.
	 */
	private Runnable delayedAction = new Runnable() {
		@Override
		public void run() {
			if (state == PlayState.Pause) {
				// The fragment may have detached during the delay, which makes getPlayer return
				// null; the command is then dropped.
				if (getPlayer() != null && getPlayer().getAudioController() != null) {
					getPlayer().getAudioController().pausePlayback();
					lastPauseClick = System.currentTimeMillis();
				}
			} else if (state == PlayState.Play) {
				if (getPlayer() != null && getPlayer().getAudioController() != null) {
					getPlayer().getAudioController().resumePlayback();
					lastPlayClick = System.currentTimeMillis();
				}
			}
		}
	};

	/**
	 * Mirror of playClickListener for pause: shows the play button at once, pauses immediately
	 * outside the window and defers inside it, and cancels any pending deferred resume.
	 */
	View.OnClickListener pauseClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			long now = System.currentTimeMillis();

			updatePlayPauseButtons(true);

			if (now - lastPauseClick > PLAY_DELAY) {
				handler.removeCallbacks(delayedAction);
				getPlayer().getAudioController().pausePlayback();
			} else {
				handler.removeCallbacks(delayedAction);
				state = PlayState.Pause;
				handler.postDelayed(delayedAction, PLAY_DELAY);
			}
			lastPauseClick = System.currentTimeMillis();
		}

	};

	View.OnClickListener nextClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Skip buttons send their command directly, with no debounce.
			getPlayer().getAudioController().playNext();
		}
	};

	View.OnClickListener prevClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			getPlayer().getAudioController().playPrevious();
		}
	};

	/**
	 * Installed once the controller is ready; only the end of a drag sends a seek, so moving the
	 * thumb sends nothing until release.
	 */
	SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			float progress = seekBar.getProgress() * 1f / 1000f;
			getPlayer().getAudioController().seekTo(progress);
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			
		}
	};

	/**
	 * True shows the play button and hides pause, false the reverse; both buttons must be set by
	 * the time the post runs. The change is posted so it runs on the handler's thread whichever
	 * thread calls this.
	 */
	protected void updatePlayPauseButtons(boolean isPlaying) {
		if (isPlaying) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Log.d(TAG, "Show play button");
					playButton.setVisibility(View.VISIBLE);
					pauseButton.setVisibility(View.GONE);
				}
			});
		} else {
			handler.post(new Runnable() {
				@Override
				public void run() {					
					Log.d(TAG, "Show pause button");
					pauseButton.setVisibility(View.VISIBLE);
					playButton.setVisibility(View.GONE);
				}
			});
		}
	}

	@SuppressLint("NewApi")
	private void updateProgress(int position, int duration) {
		float progress = position * 1f / duration;
		seekBar.setProgress((int)(progress * 1000));
	}
}
