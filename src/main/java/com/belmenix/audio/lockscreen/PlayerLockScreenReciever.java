package com.belmenix.audio.lockscreen;

/**
 * Screen-off receiver that opens the player lock screen.
 */
public class PlayerLockScreenReciever extends LockScreenReciever {

	@Override
	public Class<?> getActivityClass() {
		return ActivityPlayerLockScreen.class;
	}
}
