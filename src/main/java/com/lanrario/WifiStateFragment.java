/*
 * Shows a waiting screen with a cancel button and reports to the host activity when Wi-Fi connects
 * or the user cancels. The host must implement WifiStateListener; only then is the connectivity
 * receiver registered in onAttach and unregistered in onDetach. On each broadcast the receiver
 * checks the Wi-Fi network state and reports only a connected state.
 */
package com.lanrario;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belmenix.simpleupnpplayer.R;

/** Funtionnal wifi state fragment */
public class WifiStateFragment extends Fragment {

	/** Listener for fragment event */
	public WifiStateListener listener;

	@Override
	public void onAttach(final Activity activity) {
		if (activity instanceof WifiStateListener) {
			this.listener = (WifiStateListener) activity;
			// The same receiver is registered under two filters; the single unregisterReceiver in
			// onDetach removes both.
			activity.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			activity.registerReceiver(connectivityReceiver, new IntentFilter("android.net.wifi.STATE_CHANGE"));
		}
		super.onAttach(activity);
	}

	BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts arriving while detached are ignored.
			if (getActivity() != null) {
				ConnectivityManager connManager = (ConnectivityManager) getActivity()
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

				// Each broadcast while Wi-Fi is connected reports again, so the listener may hear
				// onConnected more than once.
				if (mWifi != null && mWifi.isConnected()) {
					onNetworkConnected();
				}
			}
		}
	};

	@Override
	public void onDetach() {
		// A non-null listener means the receiver was registered in onAttach.
		if (this.listener != null) {
			getActivity().unregisterReceiver(connectivityReceiver);
		}
		this.listener = null;
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.activity_wifi_state, null);
		Button calcelButton = (Button) fragmentView.findViewById(R.id.cancel_button);
		calcelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		return fragmentView;
	}

	/** Send cancel event */
	public void cancel() {
		// The listener is null after detach or when the host does not implement the interface, and
		// then the event is dropped.
		if (listener != null) {
			listener.onCancel();
		}
	}

	/** Send network connected event */
	public void onNetworkConnected() {
		if (listener != null) {
			listener.onConnected();
		}
	}

	/** Wifi state listener */
	public interface WifiStateListener {
		void onConnected();

		void onCancel();
	}

}
