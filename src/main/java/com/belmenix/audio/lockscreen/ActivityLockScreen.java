/*
 * Lock screen with music controls that appears only while the keyguard is locked and otherwise
 * closes at once. onCreate builds the views, then starts and binds AudioService through an
 * AudioCommunicator. Once connected, onConnected registers this activity as an AudioStateListener
 * and replays the current track, play state and position; the player's callbacks then keep the
 * title, artist, cover, play button and seek bar current. The buttons and seek bar call the bound
 * player, and a clock runnable refreshes the time each second between onResume and onPause. The
 * user leaves through the glow pad or the back-to-lock button, and onDestroy removes the listener
 * and unbinds.
 */
package com.belmenix.audio.lockscreen;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fima.glowpadview.GlowPadView;
import com.belmenix.audio.AudioService;
import com.belmenix.common.AutoImageView;
import com.lanrario.AudioCommunicator;
import com.lanrario.AudioStateListener;
import com.lanrario.DebugLog;
import com.lanrario.LogSender;
import com.lanrario.ResourceIds.DrawableIds;
import com.lanrario.ResourceIds.LayoutIds;
import com.lanrario.ResourceIds.ViewIds;
import com.lanrario.TimeFormatter;
import com.lanrario.TrackInfo;
import com.lanrario.TrackRepository;

import java.lang.reflect.InvocationTargetException;
import java.util.LinkedList;

public abstract class ActivityLockScreen extends Activity  implements AudioCommunicator.ConnectionCallback, AudioStateListener {
	private ImageButton backToLockButton;
	private ImageView nextButton;
	private ImageView prevButton;
	private ImageView playButton;
	private GlowPadView glowPadView;
	private SeekBar seekBar;
	private TextView elapsedTimeText;

	/**
	 * Created only once the keyguard check passes, so it stays null when onCreate finishes early,
	 * and onDestroy uses that to skip unbinding.
	 */
	private AudioCommunicator playerConnection = null;
	private TextView lockTimeText;


	private Time time;
	/**
	 * Last state reported by the player, where 1 means playing. It decides whether the play button
	 * pauses or plays.
	 */
	private int playState = 0;

	private AutoImageView albumArt;

	private TextView remainingTimeText;

	private TextView infoText2;

	private TextView infoText;

	/**
	 * Reposts itself on lockTimeText every 1000 ms, so the clock refreshes once a second until
	 * onPause removes it. It stops on its own if the time or the clock view is missing.
	 */
	private Runnable clockUpdater = new Runnable(){

		@Override
		public void run() {
			if ( ActivityLockScreen.this.time == null || ActivityLockScreen.this.lockTimeText == null ) {
				return;
			}
			ActivityLockScreen.this.updateClock();
			ActivityLockScreen.this.lockTimeText.postDelayed(ActivityLockScreen.this.clockUpdater, 1000);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LogSender.getInstance().setCurrentActivity(this);


		time = new Time();
		DebugLog.logDebug("ActivityLockScreen", "Starting creating...");
		KeyguardManager myKM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		if (myKM.inKeyguardRestrictedInputMode()) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

			
			// FLAG_SHOW_WHEN_LOCKED is set before the content so the window can show over the
			// keyguard.
			setContentView(LayoutIds.activity_lockscreen);

			glowPadView = (GlowPadView) findViewById(ViewIds.glow_pad_view);

			glowPadView.setOnTriggerListener(new GlowPadView.OnTriggerListener() {
				@Override
				public void onTrigger(View v, int target) {
					int resourceId = glowPadView.getResourceIdForTarget(target);
					// Only the target whose drawable is ic_item_google leaves the lock screen;
					// every other target does nothing.
					if (resourceId != DrawableIds.ic_item_camera && resourceId == DrawableIds.ic_item_google) {
						SharedPreferences sp =  PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
						boolean unlockToHomeScreen = sp.getBoolean("pref_lockscreen_unlock_to_homescreen", true);
						// Unlock to home screen defaults to true, in which case the keyguard is
						// dismissed. When it is off, the receiver's static no-argument
						// enableSystemLockScreen is called by reflection instead, and errors are
						// only printed.
						if (!unlockToHomeScreen) {
							try {
								ActivityLockScreen.this.getReceiverClass().getDeclaredMethod("enableSystemLockScreen", (Class<?>[]) null).invoke(null);
							} catch (NoSuchMethodException e) {
								e.printStackTrace();
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (IllegalAccessException e) {
								e.printStackTrace();
							} catch (InvocationTargetException e) {
								e.printStackTrace();
							}
						} else {
							getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
						}
						DebugLog.logDebug("ActivityLockScreen", "isTaskRoot: " + isTaskRoot());
						// Finishing is posted with a 1 ms delay so it runs after this callback
						// returns.
						new Handler(Looper.getMainLooper()).postDelayed(new Runnable(){
							@Override
							public void run() {
								finish();
							}
							
						},1);
					}
				}

				@Override
				public void onReleased(View v, int handle) {
				}

				@Override
				public void onGrabbedStateChange(View v, int handle) {
				}

				@Override
				public void onGrabbed(View v, int handle) {
				}

				@Override
				public void onFinishFinalAnimation() {
				}

			});
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(this);
			boolean hideNotificationBar = sp.getBoolean(
					"pref_lockscreen_hide_notification_bar", true);
			if (hideNotificationBar) {
				getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			

			backToLockButton = (ImageButton)findViewById(ViewIds.btn_back_to_lock);
			nextButton = (ImageView)findViewById(ViewIds.btn_next);
			prevButton = (ImageView)findViewById(ViewIds.btn_prev);
			playButton = (ImageView)findViewById(ViewIds.btn_play);
			infoText = (TextView)findViewById(ViewIds.lockscreen_info);
			infoText2 = (TextView)findViewById(ViewIds.lockscreen_info2);
			seekBar = (SeekBar)findViewById(ViewIds.player_seek_bar);
			albumArt = (AutoImageView)findViewById(ViewIds.album_art);
			elapsedTimeText = (TextView)findViewById(ViewIds.text_time1);
			remainingTimeText = (TextView)findViewById(ViewIds.text_time2);

			lockTimeText = (TextView)findViewById(ViewIds.lockscreen_time);
			// Drawn once here because the runnable first fires one second after onResume.
			updateClock();

			setupListeners();

			playerConnection = new AudioCommunicator();
			playerConnection.setCallback((AudioCommunicator.ConnectionCallback) this);
			Intent audioServiceIntent = new Intent(this, AudioService.class);
			// startService before bindService keeps the service running after this activity
			// unbinds, and BIND_AUTO_CREATE creates it if it is not running yet.
			startService(audioServiceIntent);
			bindService(audioServiceIntent, playerConnection.connection, Context.BIND_AUTO_CREATE);

			DebugLog.logDebug("ActivityLockScreen", "Finished creating activity");

			DebugLog.logDebug("-- Memory Report --", "onCreate");
			DebugLog.logMemoryReport();
		} else {
			finish();
		}
	}

	private void updateClock()
	{
		// 24-hour devices get "%H:%M", such as 14:05; others get "%I:%M %p", such as 02:05 PM.
		this.time.setToNow();
		boolean is24Hour = DateFormat.is24HourFormat(this);
		if ( is24Hour ) {
			this.lockTimeText.setText(this.time.format("%H:%M"));
		} else {
			this.lockTimeText.setText(this.time.format("%I:%M %p"));
		}

	}



	private void setupListeners()
	{
		// Same exit as the glow pad target: dismiss the keyguard or re-enable the system lock
		// screen according to the preference, then finish after a 1 ms post.
		this.backToLockButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				SharedPreferences sp =  PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				boolean unlockToHomeScreen = sp.getBoolean("pref_lockscreen_unlock_to_homescreen", true);
				if (!unlockToHomeScreen) {
					try {
						ActivityLockScreen.this.getReceiverClass().getDeclaredMethod("enableSystemLockScreen",	(Class<?>[]) null).invoke(null);
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				} else {
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
				}
				DebugLog.logDebug("ActivityLockScreen", "isTaskRoot: " + isTaskRoot());
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable(){
					@Override
					public void run() {
						finish();
					}
					
				},1);
			}
		});

		this.prevButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ActivityLockScreen.this.playerConnection != null) {
					ActivityLockScreen.this.playerConnection.player.previous();
				}
			}
		});


		// Seeks while the user drags and calls finishSeeking on release.
		this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			public void onStopTrackingTouch(SeekBar seekBar) {
				ActivityLockScreen.this.playerConnection.player.finishSeeking();
			}

			public void onStartTrackingTouch(SeekBar seekBar) {}


			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags seek. Progress set by onProgressChanged(int, int) arrives with
				// fromUser false, so player updates refresh the labels without seeking back.
				if (fromUser) {
					ActivityLockScreen.this.playerConnection.player.seekTo(progress);
				}
				// The labels come from the bar itself: with max 240000 and progress 60000, elapsed
				// shows formatDuration(60000) and remaining shows formatDuration(180000).
				int maxProgress = seekBar.getProgress();
				int maxLength = seekBar.getMax();
				ActivityLockScreen.this.elapsedTimeText.setText(TimeFormatter.formatDuration(maxProgress));
				ActivityLockScreen.this.remainingTimeText.setText(TimeFormatter.formatDuration(maxLength - maxProgress));
			}
		});

		this.nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ActivityLockScreen.this.playerConnection != null) {	
					ActivityLockScreen.this.playerConnection.player.next();
				}
			}});

		this.playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DebugLog.logDebug("ActivityLockScreen", "Lock screen PLAY/PAUSE");

				if (ActivityLockScreen.this.playerConnection != null) 
				{
					// state 1 means playing
					if (ActivityLockScreen.this.playState == 1) {
						ActivityLockScreen.this.playerConnection.player.pause(false);
					} else {
						ActivityLockScreen.this.playerConnection.player.play();
					}
				}
			}
		});


	}


	@Override
	public void onConnected() {
		// Registering first, then replaying the track, state and position, fills the screen with
		// the player's current values without waiting for its next event.
		this.playerConnection.addListener(this);
		onItemChanged(this.playerConnection.player.getCurrentTrackId(), this.playerConnection.player.getQueueIndex());
		onStateChanged(this.playerConnection.player.getState());
		onProgressChanged(this.playerConnection.player.getPlaybackPosition(), this.playerConnection.player.getDuration());
	}

	@Override
	public void onDisconnected() {
	}

	@Override
	public void onStateChanged(int state) {
		this.playState = state;
		// Shows the pause image while playing (state 1) and the play image for any other state.
		this.playButton.setImageResource(state == 1 ? DrawableIds.selector_pause_156 : DrawableIds.selector_play_156);
	}

	@Override
	public void onProgressChanged(int position, int duration) {
		// Max is set before progress because SeekBar clamps progress to the current max. With an
		// old max of 100, a position of 150000 would otherwise be cut to 100.
		this.seekBar.setMax(duration);
		this.seekBar.setProgress(position);
	}

	@Override
	public void onItemChanged(Long item, int position) {
		// An id the repository does not know leaves the previous title, artist and cover in place.
		TrackInfo track = TrackRepository.getInstance().getItem(item);
		if (track != null) {
			this.infoText.setText(track.getName());
			this.infoText2.setText(track.getArtistName());
			this.albumArt.setImageUrl(track.getCoverPath());
		}
	}

	@Override
	public void onQueueChanged(LinkedList<Long> queue, int position) {
	}

	@Override
	protected void onDestroy() {	      
		Window w = getWindow();
		if (w != null) {
			w.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		}
		
		// Runs only when onCreate got as far as binding; the listener is removed before unbinding.
		if ( this.playerConnection != null ) {
			this.playerConnection.removeListener(this);
			unbindService(this.playerConnection.connection);
		}

		DebugLog.logDebug("ActivityLockScreen", "Destroyed");

		LogSender.getInstance().clearCurrentActivity();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and onBackPressed only logs, so the back key never leaves this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onBackPressed() {
		DebugLog.logDebug("ActivityLockScreen", "onBackPressed");
	}


	/**
	 * The class must itself declare the static no-argument enableSystemLockScreen that is looked
	 * up by reflection.
	 */
	public abstract Class<? extends LockScreenReciever> getReceiverClass();
	
	@Override
	protected void onResume(){
		super.onResume();
		TelephonyManager telephoneManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// During a ringing or off-hook call the screen closes instead of starting the clock.
		if (telephoneManager != null && ((telephoneManager.getCallState() == TelephonyManager.CALL_STATE_RINGING) || (telephoneManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK)))
		{
			DebugLog.logDebug("LOCK SCREEN", "closing lockscreen activity due to call active");
			finish();
		} else {
			this.lockTimeText.postDelayed(this.clockUpdater, 1000);
		}
	}

	@Override
	protected void onPause(){
		super.onPause();
		// Stops the once-a-second clock while the activity is not in front.
		this.lockTimeText.removeCallbacks(this.clockUpdater);
	}

}
