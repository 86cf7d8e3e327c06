/*
 * Turns connectivity broadcasts about wifi into start commands for the service class given at
 * construction. onReceive ignores other network types. When wifi is fully connected to a BSSID
 * that differs from the one remembered, it stores that BSSID and sends WIFI_CHANGE. On disconnect
 * it clears the stored BSSID and sends WIFI_DISCONNECTED. Because lastBssid lives in the instance,
 * the same receiver must stay registered, with the filter from createFilter(), for duplicate
 * suppression to work.
 */
package com.belmenix.upnp.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.belmenix.upnp.BaseApplication;

public class WifiStateReceiver extends BroadcastReceiver {

	/**
	 * Null means no connection has been recorded yet or the last wifi state seen was disconnected.
	 */
	private String lastBssid = null;

	private Class<?> serviceClass;

	public WifiStateReceiver(Class<?> serviceClass) {
		this.serviceClass = serviceClass;
	}

	public IntentFilter createFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		return filter;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifi.getConnectionInfo();

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		// -1 is returned when the extra is absent and never equals TYPE_WIFI, so such broadcasts
		// are ignored.
		int networkType = intent.getIntExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, -1);

		String r = intent.getStringExtra(ConnectivityManager.EXTRA_REASON);
		// Notify only if wifi type were changed
		Log.d("n7.WifiStateReceiver", "" + r);
		if (networkType == ConnectivityManager.TYPE_WIFI) {
			Log.d("n7.WifiStateReceiver", "" + "Wifi " + wifiInfo.getBSSID());
			Log.d("n7.WifiStateReceiver", "" + "Wifi available: " + networkInfo.isAvailable());
			Log.d("n7.WifiStateReceiver", "" + "Wifi connected: " + networkInfo.isConnected());
			Log.d("n7.WifiStateReceiver", "" + "Wifi reason: " + networkInfo.getReason());
			Log.d("n7.WifiStateReceiver", "" + "Wifi state: " + networkInfo.getState().name());
			Log.d("n7.WifiStateReceiver", "" + "Wifi info: " + networkInfo.getExtraInfo());
			Log.d("n7.WifiStateReceiver", "" + "Wifi detailed state: " + networkInfo.getDetailedState());

			// The connected flag, the state and the detailed state must all report connected
			// before anything is sent.
			if (networkInfo.isConnected() && networkInfo.getState() == NetworkInfo.State.CONNECTED && networkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
				// Example: connecting to A sends A, a repeat broadcast for A sends nothing, and
				// moving to B sends B.
				if (lastBssid == null || !lastBssid.equals(wifiInfo.getBSSID())) {
					lastBssid = wifiInfo.getBSSID();
					Log.i("n7.WifiStateReceiver", "Recreate items address");
					notifyWifiChanged(lastBssid);
				}
			}

			// Clearing the BSSID lets a later reconnect to the same access point send WIFI_CHANGE
			// again.
			if (networkInfo.getState() == NetworkInfo.State.DISCONNECTED) {
				lastBssid = null;
				notifyWifiDisconnected();
			}
		}
	}

	public void notifyWifiDisconnected() {
		Intent i = new Intent(BaseApplication.getAppContext(), serviceClass);
		i.setAction("com.belmenix.upnp.action.WIFI_DISCONNECTED");
		// The action reaches serviceClass through startService.
		BaseApplication.getAppContext().startService(i);
	}

	public void notifyWifiChanged(String bssid) {
		// start the service with the new network's bssid
		Intent i = new Intent(BaseApplication.getAppContext(), serviceClass);
		i.putExtra("wifi_bssid", bssid);
		i.setAction("com.belmenix.upnp.action.WIFI_CHANGE");
		BaseApplication.getAppContext().startService(i);
	}

}
