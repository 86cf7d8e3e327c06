package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play services (common.api.GoogleApiClient): connects on the main thread
 * when every added API accepts its options, else reports the failure.
 */
public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private final GoogleApiClient client = new GoogleApiClient();

		public Builder(Context context) {
		}

		public <O> Builder addApi(Api<O> api, O options) {
			client.apis.put(api, options);
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			client.callbacks.add(callbacks);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			client.failedListeners.add(listener);
			return this;
		}

		public GoogleApiClient build() {
			return client;
		}
	}

	private final Map<Api<?>, Object> apis = new HashMap<>();
	private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
	private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();
	private boolean connected;

	@SuppressWarnings("unchecked")
	public <O> O getOptions(Api<O> api) {
		return (O) apis.get(api);
	}

	@SuppressWarnings("unchecked")
	public void connect() {
		new Handler(Looper.getMainLooper()).post(() -> {
			boolean ok = true;
			for (Map.Entry<Api<?>, Object> e : apis.entrySet())
				ok &= ((Api<Object>) e.getKey()).connects(e.getValue());
			connected = ok;
			if (ok)
				for (ConnectionCallbacks c : callbacks) c.onConnected(null);
			else
				for (OnConnectionFailedListener l : failedListeners) l.onConnectionFailed(new ConnectionResult(ConnectionResult.API_UNAVAILABLE));
		});
	}

	public void disconnect() {
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}
}
