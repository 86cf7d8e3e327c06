/*
 * Decides on each broadcast whether to launch the lock screen activity named by getActivityClass.
 * Nothing happens when the lock screen preference is off. With always visible on, it launches at
 * once; otherwise it starts and binds AudioService and, in onConnected, launches only if the
 * player's state is 1 (playing). A bound player must also allow the lock screen, which
 * startLockScreen checks.
 */
package com.belmenix.audio.lockscreen;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.belmenix.audio.AudioService;
import com.lanrario.AudioCommunicator;
import com.lanrario.Logger2;

public abstract class LockScreenReciever extends BroadcastReceiver  implements AudioCommunicator.ConnectionCallback {
	/**
	 * Static so it is created once per process and reused by later broadcasts. If newKeyguardLock
	 * throws, it stays null and the next broadcast tries again.
	 */
	private static KeyguardManager.KeyguardLock keyguardLock = null;
	private AudioCommunicator playerConnection = null;
	private int playState = 0;
	private Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger2.debug("LockScreenReciever", "onRecieve");
		// The application context is kept because the connection outlives onReceive, and a
		// receiver's own context cannot bind services.
		this.context = context.getApplicationContext();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.context);
		KeyguardManager km = (KeyguardManager) this.context.getSystemService(Context.KEYGUARD_SERVICE);
					
		if (keyguardLock == null) {
			try {
				keyguardLock = km.newKeyguardLock("N7Player");
			}
			catch ( Exception e ) {
				Logger2.error("LockScreenReciever", "Exection by it's ok: ", e);
			}
			Logger2.debug("LockScreenReciever", "DefaultLockScreen: " + keyguardLock);
		}

		Logger2.debug("LockScreenReciever", "inKeyguardRestrictedInputMode = " + km.inKeyguardRestrictedInputMode());

				if (!sp.getBoolean("pref_lockscreen_enable", true)) {
					Logger2.debug("LockScreenReciever", "Lockscreen disabled. Nothin to do...");
				} else {
					TelephonyManager mgr = (TelephonyManager)this.context.getSystemService(Context.TELEPHONY_SERVICE);
					Logger2.debug("LockScreenReciever", "Phone state: " + mgr.getCallState());
					
					if(sp.getBoolean("pref_lockscreen_always_visible", false)) {
						Logger2.debug("LockScreenReciever", "Always visible option enabled. Starting ActivityLockScreen");
						startLockScreen();
					} else {
						this.playerConnection = new AudioCommunicator();
						playerConnection.setCallback(this);
						Intent audioServiceIntent = new Intent(this.context, AudioService.class);
						this.context.startService(audioServiceIntent);
						this.context.bindService(audioServiceIntent, this.playerConnection.connection, Context.BIND_AUTO_CREATE);
					}	
				}
	}

	@Override
	public void onConnected() {
		Logger2.debug("LockScreenReciever", "onServiceConnected()");
		// The state is read once and the service is unbound straight away, so each broadcast makes
		// a single query.
		if ( this.playerConnection != null && this.playerConnection.player != null ) {
			this.playState = this.playerConnection.player.getState(); 
			if (this.playerConnection != null) {
				this.context.unbindService(this.playerConnection.connection);
			}
			if (playState == 1) { // Device is playing a song...
				Logger2.debug("LockScreenReciever", "Song is playing. Starting ActivityLockScreen");
				startLockScreen();
			} else {
				Logger2.debug("LockScreenReciever", "Song is not playing.");
			}			
		}
	}

	@Override
	public void onDisconnected() {


	}

	private void startLockScreen() {

		// A bound player must also allow the lock screen; the always-visible path has none.
		if (this.playerConnection == null || this.playerConnection.player.isLockScreenAllowed()) {
			Intent i = new Intent(this.context, getActivityClass());
			// NEW_TASK is needed to start an activity from a non-activity context. The two flags
			// are distinct bits, so + acts as OR.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_NO_ANIMATION);
			this.context.startActivity(i);
			Logger2.debug("LockScreenReciever", "Started ActivityLockScreen");
		}
	}

	public abstract Class<?> getActivityClass();

}
