package com.google.android.gms.cast;

import android.os.SystemClock;

/** Stand-in for Google Play services Cast (cast.MediaStatus): what the Cast stand-in device reports of its player. */
public final class MediaStatus {
	public static final int PLAYER_STATE_UNKNOWN = 0, PLAYER_STATE_IDLE = 1, PLAYER_STATE_PLAYING = 2,
			PLAYER_STATE_PAUSED = 3, PLAYER_STATE_BUFFERING = 4;
	public static final int IDLE_REASON_NONE = 0, IDLE_REASON_FINISHED = 1, IDLE_REASON_CANCELED = 2,
			IDLE_REASON_INTERRUPTED = 3, IDLE_REASON_ERROR = 4;

	MediaInfo media;
	int state = PLAYER_STATE_UNKNOWN, idleReason = IDLE_REASON_NONE;
	double volume = 1;
	private long position, since;

	public MediaInfo getMediaInfo() {
		return media;
	}

	public int getPlayerState() {
		return state;
	}

	public int getIdleReason() {
		return idleReason;
	}

	/** In milliseconds; while playing it runs on with the clock. */
	public long getStreamPosition() {
		return position + (state == PLAYER_STATE_PLAYING ? SystemClock.elapsedRealtime() - since : 0);
	}

	public double getStreamVolume() {
		return volume;
	}

	void set(int state, int idleReason, long position) {
		this.state = state;
		this.idleReason = idleReason;
		this.position = position;
		since = SystemClock.elapsedRealtime();
	}
}
