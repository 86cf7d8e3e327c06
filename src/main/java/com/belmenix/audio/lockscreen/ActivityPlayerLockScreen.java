package com.belmenix.audio.lockscreen;

/**
 * The player lock screen started by PlayerLockScreenReciever.
 */
public class ActivityPlayerLockScreen extends ActivityLockScreen {

	@Override
	public Class<? extends LockScreenReciever> getReceiverClass() {
		return PlayerLockScreenReciever.class;
	}
}
