/*
 * Wraps MediaPlayer so that, while a RemotePlayer is set, playback commands go to that remote
 * player instead of the local engine. Choosing a song takes two steps: setRemoteDataSource stores
 * the song id, and start sends it. start and resume are debounced by 700 ms through a Handler. In
 * remote mode, prepareAsync reports readiness at once, so setOnPreparedListener must have been
 * called before it.
 */
package com.lanrario;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.belmenix.audio.remote.RemotePlayer;

import java.io.IOException;

public class SwitchableMediaPlayer extends MediaPlayer {

	private OnPreparedListener preparedListener = null;
	private RemotePlayer remotePlayer = null;
	/**
	 * Set by setRemoteDataSource and sent by start. A delayed send reads it when it runs, so the
	 * latest value is sent.
	 */
	private Long pendingSongId = null;
	/**
	 * Time of the last remote start or resume, used for the 700 ms debounce.
	 */
	private long lastCommandTime = 0;
	private Handler handler;

	/**
	 * True when the constructor prepared a Looper for its thread; release then quits it.
	 */
	boolean ownsLooper = false;

	public SwitchableMediaPlayer(RemotePlayer remotePlayer) {
		// A Handler needs a Looper on the constructing thread, so one is prepared if that thread
		// has none.
		if (Looper.myLooper() == null) {
			Looper.prepare();
			ownsLooper = true;
		}

		handler = new Handler();
		this.remotePlayer = remotePlayer;
	}

	public void setRemotePlayer(RemotePlayer remotePlayer) {
		this.remotePlayer = remotePlayer;
	}

	public RemotePlayer getRemotePlayer() {
		return remotePlayer;
	}

	public boolean isRemote() {
		if (remotePlayer != null) {
			Log.d("n7.SwitchableMediaPlayer", "player is remote");
			return true;
		} else {
			Log.d("n7.SwitchableMediaPlayer", "player is not remote");
			return false;
		}
	}

	@Override
	public void setOnPreparedListener(OnPreparedListener listener) {
		this.preparedListener = listener;
		super.setOnPreparedListener(listener);
	}

	@Override
	public void setOnCompletionListener(OnCompletionListener listener) {
		super.setOnCompletionListener(listener);
	}

	@Override
	public void setOnErrorListener(OnErrorListener listener) {
		super.setOnErrorListener(listener);
	}

	@Override
	public void setVolume(float leftVolume, float rightVolume) {
		super.setVolume(leftVolume, rightVolume);
	}

	@Override
	public boolean isPlaying() {
		return super.isPlaying();
	}

	@Override
	public void setWakeMode(Context context, int mode) {
		super.setWakeMode(context, mode);
	}

	@Override
	public void release() {
		super.release();

		// myLooper refers to the calling thread, so the constructor's Looper is quit only when
		// release runs on that same thread.
		if (ownsLooper && (Looper.myLooper() != null)) {
			Looper.myLooper().quit();
		}
	}

	@Override
	public void prepareAsync() {
		if (remotePlayer != null) {
			// In remote mode the listener is called synchronously and nothing is prepared locally;
			// preparedListener must be set by then.
			preparedListener.onPrepared(this);
		} else {
			super.prepareAsync();
		}
	}

	@Override
	public void start() {
		if (remotePlayer != null) {
			// commands closer than 700 ms to the previous one are delayed,
			// so only the latest of a quick series reaches the remote player
			if (System.currentTimeMillis() - lastCommandTime > 700) {
				// Example: commands at 0 ms and 300 ms. The first is sent at once. The second is
				// only 300 ms after the first, so it is posted and sent at 1000 ms. A third at
				// 2000 ms is sent at once and cancels any send still pending.
				handler.removeCallbacksAndMessages(null);
				remotePlayer.setSongId(pendingSongId);
			} else {
				handler.removeCallbacksAndMessages(null);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						remotePlayer.setSongId(pendingSongId);
					}
				}, 700);
			}

			lastCommandTime = System.currentTimeMillis();
		} else {
			super.start();
		}
	}

	/**
	 * Remote counterpart of start that resumes playback without sending a song id. It shares the
	 * timer and Handler queue with start, so either one can cancel the other's delayed command. In
	 * local mode it is a plain start.
	 */
	public void resume() {
		if (remotePlayer != null) {
			if (System.currentTimeMillis() - lastCommandTime > 700) {
				handler.removeCallbacksAndMessages(null);
				remotePlayer.play();
			} else {
				handler.removeCallbacksAndMessages(null);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						remotePlayer.play();
					}
				}, 700);
			}

			lastCommandTime = System.currentTimeMillis();
		} else {
			super.start();
		}

	};

	@Override
	public void seekTo(int position) {
		// isRemote logs on each call; seeking, stopping and the reported position all go to the
		// remote player while one is set.
		if (isRemote()) {
			remotePlayer.seekTo(position);
		} else {
			super.seekTo(position);
		}
	}

	@Override
	public void stop() {
		if (isRemote()) {
			remotePlayer.stop();
		} else {
			super.stop();
		}

	}

	@Override
	public int getCurrentPosition() {
		if (isRemote()) {
			// Remote mode reports the remote player's elapsed time.
			return remotePlayer.getElapsedMs();
		} else {
			return super.getCurrentPosition();
		}
	}

	public void setRemoteDataSource(String path, Long songId)
			throws IOException {
		if (remotePlayer != null) {
			pendingSongId = songId;
		} else {
			super.setDataSource(path);
		}
	}

	@Override
	public void pause() {

		if (remotePlayer != null) {
			remotePlayer.pause();
		} else
			super.pause();

	};
}
