package com.google.android.gms.cast;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.UUID;

/**
 * Stand-in for Google Play services Cast (cast.Cast): a client connects only to the device that
 * CastDevice.present() gives, then launches and stops the receiver application on it.
 */
public final class Cast {
	public static final Api<CastOptions> API = new Api<CastOptions>() {
		@Override
		public boolean connects(CastOptions options) {
			return options.device != null && options.device.equals(CastDevice.present());
		}
	};

	public abstract static class Listener {
		public void onApplicationStatusChanged() {
		}

		public void onApplicationDisconnected(int statusCode) {
		}
	}

	public static final class CastOptions {
		final CastDevice device;
		final Listener listener;
		String sessionId;
		ApplicationMetadata application;

		private CastOptions(CastDevice device, Listener listener) {
			this.device = device;
			this.listener = listener;
		}

		public static Builder builder(CastDevice device, Listener listener) {
			return new Builder(new CastOptions(device, listener));
		}

		public static final class Builder {
			private final CastOptions options;

			private Builder(CastOptions options) {
				this.options = options;
			}

			public CastOptions build() {
				return options;
			}
		}
	}

	public static final class ApplicationConnectionResult implements Result {
		private final Status status;
		private final ApplicationMetadata metadata;
		private final String sessionId;
		private final boolean launched;

		ApplicationConnectionResult(Status status, ApplicationMetadata metadata, String sessionId, boolean launched) {
			this.status = status;
			this.metadata = metadata;
			this.sessionId = sessionId;
			this.launched = launched;
		}

		@Override
		public Status getStatus() {
			return status;
		}

		public ApplicationMetadata getApplicationMetadata() {
			return metadata;
		}

		public String getApplicationStatus() {
			return null;
		}

		public String getSessionId() {
			return sessionId;
		}

		public boolean getWasLaunched() {
			return launched;
		}
	}

	public static final class CastApi {
		public static PendingResult<ApplicationConnectionResult> launchApplication(GoogleApiClient client, String applicationId, boolean relaunchIfRunning) {
			CastOptions o = client.getOptions(API);
			if (!client.isConnected() || o == null)
				return new PendingResult<>(new ApplicationConnectionResult(Status.FAILURE, null, null, false));
			boolean launch = o.sessionId == null || relaunchIfRunning || !o.application.getApplicationId().equals(applicationId);
			if (launch) {
				o.sessionId = UUID.randomUUID().toString();
				o.application = new ApplicationMetadata(applicationId);
			}
			return new PendingResult<>(new ApplicationConnectionResult(Status.SUCCESS, o.application, o.sessionId, launch));
		}

		public static void setMessageReceivedCallbacks(GoogleApiClient client, String namespace, RemoteMediaPlayer player) {
			CastOptions o = client.getOptions(API);
			if (o == null || o.sessionId == null)
				throw new IllegalStateException("No receiver application is running");
			player.session = o;
		}

		public static PendingResult<Status> stopApplication(GoogleApiClient client) {
			CastOptions o = client.getOptions(API);
			if (o == null || o.sessionId == null)
				return new PendingResult<>(Status.FAILURE);
			o.sessionId = null;
			new Handler(Looper.getMainLooper()).post(() -> o.listener.onApplicationDisconnected(0));
			return new PendingResult<>(Status.SUCCESS);
		}
	}
}
