package com.belmenix.audio;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.belmenix.audio.utils.PrefsUtils;
import com.lanrario.AudioCommunicator;
import com.lanrario.AudioStateListener;
import com.lanrario.LogSender;
import com.lanrario.Logger2;
import com.lanrario.PendingIntentHolder;
import com.lanrario.PlaybackNotifier;
import com.lanrario.ResourceIds;
import com.lanrario.WidgetBuilder;

import java.util.LinkedList;

/**
 * Relays widget and notification actions to the player behind AudioService, binding to it on
 * demand, and redraws player widgets when the player reports changes.
 */
public class AudioProxyService2 extends Service implements AudioCommunicator.ConnectionCallback, AudioStateListener {
	/**
	 * Set by the connection callbacks and read in handleIntent.
	 */
	private volatile boolean connected = false;
	private AudioCommunicator connection;
	private Intent delayedIntent;
	private AudioManager audioManager;
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public void onCreate() {
		LogSender.getInstance().init(this);
		super.onCreate();
		handler = new Handler(Looper.getMainLooper());
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	}
		
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handleIntent(intent);
		// Not restarted with a null intent; handleIntent ignores null anyway.
		return START_NOT_STICKY;
	}
	
	/**
	 * Actions are matched by prefix, so suffixes such as a timestamp or " copy " still match. The
	 * first matching branch wins, so a new action name must not begin with an earlier prefix.
	 */
	private void handleIntent(Intent intent) {
		if(intent == null) {
			Log.d("@ AudioProxyService","Null intent");
			return;
		}
		String action = intent.getAction();
		Logger2.debug("@ AudioProxyService","Intent received : "+action);
		if(action == null) {
			return;
		}
		
		if(audioManager == null) {
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		}
		
		if(action.startsWith("build")) {
			Logger2.debug("@ AudioProxyService","Widget BUILD");
			WidgetBuilder.updateWidget(this, intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
			// Rewritten so this same call continues into the "refresh" branch, or is stored as the
			// deferred intent when not yet bound.
			intent.setAction("refresh"+System.currentTimeMillis());
		}
		
		action = intent.getAction();
	
		// Without a bound player, the intent is deferred and replayed from onConnected.
		if(connected && connection != null && connection.player != null) {
			if(action.startsWith("kill_notif")) {
				Logger2.debug("@ AudioProxyService","AudioProxyService KILL_NOTIFICATION");
				connection.player.stop();
				connection.player.setRemotePlayer(null);
				sendBroadcast(new Intent("com.belmenix.upnpplayer.ACTION_REQUEST_CLOSE"));
				PlaybackNotifier.getInstance(connection.player.getService()).cancelNotification();
			} else
			if(action.startsWith("pl_notif")) {
				Logger2.debug("@ AudioProxyService","AudioProxyService PLAY_LEAVE_NOTIFICATION");
				// State 1 is treated as playing.
				if(connection.player.getPlayerState() == 1) {
					connection.player.pause(false);
				} else {
					connection.player.play();
				}
			} else
			if(action.startsWith("stopnow")) {
				Logger2.debug("@ AudioProxyService","AudioProxyService STOP NOW");
				if(connection.player.getPlayerState() == 1) {
					connection.player.refreshNotifications();
				}
				PendingIntentHolder.clear();
				PrefsUtils.setSleepTimerOn(this, false);
			} else
			if(action.startsWith("stopafter")) {
				Logger2.debug("@ AudioProxyService","AudioProxyService STOP AFTER");
				if(connection.player.getPlayerState() == 1) {
					connection.player.stopAfterCurrent();
				} 
				PendingIntentHolder.clear();	
				PrefsUtils.setSleepTimerOn(this, false);
			} else if(action.startsWith("play")) {
				Logger2.debug("@ AudioProxyService","Widget PLAY/PAUSE");
				if(connection.player.getPlayerState() == 1) {
					connection.player.refreshNotifications();
				} else {
					connection.player.play();
				}
			} else if(action.startsWith("next")) {
				Logger2.debug("@ AudioProxyService","Widget NEXT");
				connection.player.next();
			} else if(action.startsWith("prev")) {
				Logger2.debug("@ AudioProxyService","Widget PREV");
				connection.player.previous();
			} else if(action.startsWith("refresh")) {
				Logger2.debug("@ AudioProxyService","Widget REFRESH");
				WidgetBuilder.updateAllPlayerWidgets(this, connection.player.getCurrentTrackId(), connection.player.getPlayerState(), connection.player.getRepeatMode(), connection.player.getShuffleMode());
			} else if(action.startsWith("repeat")) {
				// Cycles 0, 1, 2, 0; from mode 2, i becomes 3 and wraps to 0. repeatModeText also
				// applies the mode to the player.
				int i = connection.player.getRepeatMode()+1;
				Toast.makeText(this, repeatModeText(i > 2 ? 0 : i), Toast.LENGTH_SHORT).show();
				WidgetBuilder.updateAllPlayerWidgets(this, connection.player.getCurrentTrackId(), connection.player.getPlayerState(), connection.player.getRepeatMode(), -1);
			} else if(action.startsWith("shuffle")) {
				// Toggles between 0 and 1; i becomes 2 only from mode 1 and wraps to 0.
				int i = connection.player.getShuffleMode()+1;
				Toast.makeText(this, shuffleModeText(i > 1 ? 0 : i), Toast.LENGTH_SHORT).show();
				WidgetBuilder.updateAllPlayerWidgets(this, connection.player.getCurrentTrackId(), connection.player.getPlayerState(), -1, connection.player.getShuffleMode());
			} else if(action.startsWith("shuff_on")) {
				Toast.makeText(this, shuffleModeText(1), Toast.LENGTH_SHORT).show();
			} else if(action.startsWith("shuff_off")) {
				Toast.makeText(this, shuffleModeText(0), Toast.LENGTH_SHORT).show();
			} else if(action.startsWith("vol_up")) {
				Log.d("@ AudioProxyService","Volume up");
				ComponentName n = new ComponentName("com.belmenix.simpleupnpplayer", "com.belmenix.simpleupnpplayer.service.NServiceUpnp");
			} else if(action.startsWith("vol_down")) {
				Log.d("@ AudioProxyService","Volume down");
			}
			
		} else {
			Logger2.debug("@ AudioProxyService","mState == null");
			if(connection == null) {
				connection = new AudioCommunicator();
				connection.setCallback((AudioCommunicator.ConnectionCallback)this);
			}
			// Only the latest intent is kept; one arriving before the bind completes replaces an
			// earlier one.
			delayedIntent = intent;
			bindService(new Intent(this, AudioService.class), connection.connection, Context.BIND_AUTO_CREATE);
		}	
	}

	/**
	 * Also sets the player's shuffle mode; any value other than 1 means off. Needs a bound player.
	 */
	private String shuffleModeText(int mode) {
		String text;
		if(mode == 1) {
			text = getString(ResourceIds.StringIds.shuffle_on);
			connection.player.setShuffleMode(1);
		} else {
			text = getString(ResourceIds.StringIds.shuffle_off);
			connection.player.setShuffleMode(0);
		}
		return text;
	}
	
	/**
	 * Also sets the player's repeat mode: 0 off, 1 whole playlist, anything else single track.
	 */
	private String repeatModeText(int mode) {
		String text;
		if(mode == 0) {
			text = getString(ResourceIds.StringIds.repeat_off);
			connection.player.setRepeatMode(0);
		} else if(mode == 1) {
			text = getString(ResourceIds.StringIds.repeat_all_playlist);
			connection.player.setRepeatMode(1);
		} else {
			text = getString(ResourceIds.StringIds.repeat_single_track);
			connection.player.setRepeatMode(2);
		}
		return text;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only unbinds when a bind was attempted, since the connection is created just before the
		// first bind.
		if(connection != null) {
			connection.removeListener(this);
			unbindService(connection.connection);
		}
	}

	
	/**
	 * The listener is added only once the player is reachable, so the change callbacks below can
	 * use connection.player.
	 */
	@Override
	public void onConnected() {		
		Logger2.debug("@ AudioProxyService","Service binded to Audio service");
		connected = true;
		connection.addListener(this);
		
		Long id = connection.player.getCurrentTrackId();
		int state = connection.player.getPlayerState();
		
		WidgetBuilder.updatePlayerWidgets(this, id, state);
	
		if(delayedIntent != null) {
			Logger2.debug("@ AudioProxyService","Executing delayed intent = "+delayedIntent.getAction());
			// The replay keeps the original prefix, so it lands in the same branch, now on the
			// connected path.
			Intent i = new Intent(this, AudioProxyService2.class);
			i.setAction(delayedIntent.getAction()+" copy ");
			i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, delayedIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
			handleIntent(i);
			delayedIntent = null;
		}
	}

	@Override
	public void onDisconnected() {
		connected = false;
	}

	@Override
	public void onStateChanged(final int newState) {
		// The track id is read on the callback thread; only the widget update is posted to the
		// main looper.
		final Long id = connection.player.getCurrentTrackId();
		handler.post(new Runnable() {
			@Override
			public void run() {
				WidgetBuilder.updatePlayerWidgets(AudioProxyService2.this, id, newState);	
			}
		});
	}

	@Override
	public void onItemChanged(Long newTrackId, int newTrackPosition) {
		// The arguments are ignored; state and id are read back from the player.
		final int state = connection.player.getPlayerState();
		final Long id = connection.player.getCurrentTrackId();
		handler.post(new Runnable() {
			@Override
			public void run() {
				WidgetBuilder.updatePlayerWidgets(AudioProxyService2.this, id, state);			
			}
		});
	}

	@Override
	public void onQueueChanged(LinkedList<Long> newQueue, int newCurrentTrackQueuePosition) {
	}

	@Override
	public void onProgressChanged(int current, int duration) {
	}	

	// Handler in UI thread
	protected Handler handler = null;
}
