package com.google.android.gms.cast;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Google Play services Cast (cast.RemoteMediaPlayer): the media channel to the Cast
 * stand-in device. The device keeps the media, state, position and volume it is sent; each
 * command takes effect on the main thread and is then reported through MediaStatus. The device
 * does not read the stream, so the duration stays unknown (0).
 */
public class RemoteMediaPlayer {
	public interface OnStatusUpdatedListener {
		void onStatusUpdated();
	}

	public interface OnMetadataUpdatedListener {
		void onMetadataUpdated();
	}

	public static final class MediaChannelResult implements Result {
		private final Status status;

		MediaChannelResult(Status status) {
			this.status = status;
		}

		@Override
		public Status getStatus() {
			return status;
		}
	}

	Cast.CastOptions session;
	private MediaStatus status;
	private OnStatusUpdatedListener statusListener;
	private OnMetadataUpdatedListener metadataListener;

	public String getNamespace() {
		return "urn:x-cast:com.google.cast.media";
	}

	public void setOnStatusUpdatedListener(OnStatusUpdatedListener listener) {
		statusListener = listener;
	}

	public void setOnMetadataUpdatedListener(OnMetadataUpdatedListener listener) {
		metadataListener = listener;
	}

	public MediaStatus getMediaStatus() {
		return status;
	}

	public long getApproximateStreamPosition() {
		return status == null ? 0 : status.getStreamPosition();
	}

	public long getStreamDuration() {
		return 0;
	}

	public PendingResult<MediaChannelResult> load(GoogleApiClient client, MediaInfo media, boolean autoplay) {
		return send(client, true, s -> {
			s.media = media;
			s.set(autoplay ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED, MediaStatus.IDLE_REASON_NONE, 0);
			if (metadataListener != null)
				metadataListener.onMetadataUpdated();
		});
	}

	public PendingResult<MediaChannelResult> play(GoogleApiClient client) {
		return send(client, false, s -> s.set(MediaStatus.PLAYER_STATE_PLAYING, MediaStatus.IDLE_REASON_NONE, s.getStreamPosition()));
	}

	public PendingResult<MediaChannelResult> pause(GoogleApiClient client) {
		return send(client, false, s -> s.set(MediaStatus.PLAYER_STATE_PAUSED, MediaStatus.IDLE_REASON_NONE, s.getStreamPosition()));
	}

	public PendingResult<MediaChannelResult> stop(GoogleApiClient client) {
		return send(client, false, s -> s.set(MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_CANCELED, s.getStreamPosition()));
	}

	public PendingResult<MediaChannelResult> seek(GoogleApiClient client, long position) {
		return send(client, false, s -> s.set(s.state, s.idleReason, position));
	}

	public PendingResult<MediaChannelResult> setStreamVolume(GoogleApiClient client, double volume) {
		return send(client, false, s -> s.volume = Math.max(0, Math.min(1, volume)));
	}

	public PendingResult<MediaChannelResult> setStreamMute(GoogleApiClient client, boolean mute) {
		return send(client, false, s -> {});
	}

	private interface Command {
		void apply(MediaStatus s);
	}

	/** Fails at once when the client's receiver application does not run; a command other than load needs loaded media. */
	private PendingResult<MediaChannelResult> send(GoogleApiClient client, boolean load, Command command) {
		boolean ok = session != null && session.sessionId != null && session == client.getOptions(Cast.API);
		if (ok)
			new Handler(Looper.getMainLooper()).post(() -> {
				if (status == null && !load)
					return;
				if (status == null)
					status = new MediaStatus();
				command.apply(status);
				if (statusListener != null)
					statusListener.onStatusUpdated();
			});
		return new PendingResult<>(new MediaChannelResult(ok ? Status.SUCCESS : Status.FAILURE));
	}
}
