package com.belmenix.audio.lockscreen;

import java.util.LinkedList;

/**
 * The player lock screen started by PlayerLockScreenReciever.
 */
public class ActivityPlayerLockScreen extends ActivityLockScreen {

	@Override
	public Class<? extends LockScreenReciever> getReceiverClass() {
		return PlayerLockScreenReciever.class;
	}

	@Override
	public void onConnected() {
	}

	@Override
	public void onDisconnected() {
	}

	@Override
	public void onStateChanged(int state) {
	}

	@Override
	public void onProgressChanged2(int position, int duration) {
	}

	@Override
	public void onItemChanged(Long item, int position) {
	}

	@Override
	public void onQueueChanged(LinkedList<Long> queue, int position) {
	}
}
