/*
 * Extends AudioBinder to follow a RemotePlayer. Whenever the remote player is replaced, one
 * listener object is moved from the old player to the new one. That listener maps remote state
 * codes onto the binder's own state, refreshes the widget on playing and paused, and forwards
 * every state and progress update to the binder's AudioStateListeners. End of data from the remote
 * side calls the completion listener, but it is skipped if it arrives within endOfDataDelay ms of
 * the last next() call.
 */
package com.lanrario;

import android.util.Log;

import com.belmenix.audio.AudioService;
import com.belmenix.audio.remote.RemotePlayer;

public class AudioBinderMaster extends AudioBinder {
	/**
	 * Time of the last next() call in ms since the epoch. Until then it is 0, so the first
	 * end-of-data passes the delay check.
	 */
	private long lastChangeTime = 0;
	private final long endOfDataDelay = 1000;

	@Override
	public void setRemotePlayer(RemotePlayer remotePlayer) {
		if (remotePlayer == null) {
			Log.d("n7.AudioBinderMaster", "setRemotePlayer to null");
		} else {
			Log.d("n7.AudioBinderMaster", "setRemotePlayer to NOT NULL");
		}

		// Detaches from the previous remote player before the new one is stored, so that player
		// stops feeding this binder.
		if (player.isRemote()) {
			player.getRemotePlayer().removeListener(remoteListener);
		}

		if (remotePlayer != null) {
			remotePlayer.addListener(remoteListener);
		}
		// The underlying player and the superclass both receive the same remote player.
		player.setRemotePlayer(remotePlayer);
		super.setRemotePlayer(remotePlayer);
	}

	private RemotePlayer.PlayerListener remoteListener = new RemotePlayer.PlayerListener() {

		@Override
		public void onStateChanged(int state) {
			Log.d("n7.AudioBinderMaster", "state changed : " + state);
			switch (state) {
				case -1:
					// Example: with next() at t=10000 and end of data at t=10600, the gap of 600
					// is under 1000, so completion is not reported; at t=11200 it would be.
					if ((System.currentTimeMillis() - lastChangeTime) >= endOfDataDelay) {
						completionListener.onCompletion(player);
						Log.d("n7.AudioBinderMaster", "STATE_END_OF_DATA");
					}
					break;
				case 0:
					setState(0);
					Log.d("n7.AudioBinderMaster", "STATE_IDLE");
					break;
				case 2:
					setState(2);
					Log.d("n7.AudioBinderMaster", "STATE_ERROR");
					break;
				case 1:
					setState(1);
					updateWidget(false);
					Log.d("n7.AudioBinderMaster", "STATE_PLAYING");
					break;
				case 4:
					setState(4);
					updateWidget(false);
					Log.d("n7.AudioBinderMaster", "STATE_PAUSED");
					break;
				default:
					break;
			}

			// Binder listeners get every state, including codes the switch ignores.
			for (AudioStateListener listener : listeners) {
				listener.onStateChanged(state);
			}
		}

		@Override
		public void onSongChanged(Long id, int pos) {}

		@Override
		public void onProgress(int pos, int duration) {
			for (AudioStateListener listener : listeners) {
				listener.onProgressChanged(pos, duration);
			}
		}

		@Override
		public void onTrackChanged(RemotePlayer.NameProvider track) {}

		@Override
		public void onError(RemotePlayer.PlayerError error) {}
	};

	@Override
	public void start(AudioService service) {
		super.start(service);
	}

	/**
	 * True while a remote player is attached.
	 */
	public boolean hasRemotePlayer() {
		return (player != null) && player.isRemote();
	}

	@Override
	public boolean isPlaying() {
		return super.isPlaying();
	}

	@Override
	public void stop() {
		super.stop();
	}

	@Override
	public void next() {
		// Recorded before moving on, so an end-of-data state from the remote player in the
		// following second is ignored.
		lastChangeTime = System.currentTimeMillis();
		super.next();
	}

	@Override
	public void previous() {
		super.previous();
	}

	@Override
	public void savePreferences() {
		super.savePreferences();
	}

	@Override
	public void addListener(AudioStateListener listener) {
		super.addListener(listener);
	}

	@Override
	public void removeListener(AudioStateListener listener) {
		super.removeListener(listener);
	}

	@Override
	public void seekTo(int pos) {
		super.seekTo(pos);
	}

	@Override
	public Long getCurrentTrackId() {
		return super.getCurrentTrackId();
	}

	@Override
	public int getDuration() {
		return super.getDuration();
	}

	@Override
	public int getQueueIndex() {
		return super.getQueueIndex();
	}

	@Override
	public int getPlaybackPosition() {
		return super.getPlaybackPosition();
	}

	@Override
	public int getPlayerState() {
		return super.getPlayerState();
	}

	boolean initialized;

	public void setPlaybackFlag(boolean full) {
		// The argument is ignored, and any call marks the binder as initialized.
		initialized = true;
	}
}
