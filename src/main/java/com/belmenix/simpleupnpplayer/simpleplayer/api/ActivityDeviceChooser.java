package com.belmenix.simpleupnpplayer.simpleplayer.api;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.belmenix.simpleupnpplayer.service.NServiceUpnp;
import com.lanrario.BillingClient;
import com.lanrario.DeviceInfo;
import com.lanrario.DeviceListFragment;
import com.lanrario.DeviceListFragment2;
import com.lanrario.UpnpManager;

/**
 * Renderer chooser for apps using the intent API: the API form of the device list, whose choice
 * becomes the renderer.
 */
public class ActivityDeviceChooser extends FragmentActivity implements DeviceListFragment.DeviceListCallback {

	private UpnpManager upnpManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		upnpManager = new UpnpManager(this, NServiceUpnp.class, new UpnpManager.ConnectionCallback() {
			@Override
			public void onReady() {
				((DialogFragment) DeviceListFragment2.newApiInstance()).show(getSupportFragmentManager(), "DeviceChoose");
			}
		});
	}

	@Override
	protected void onDestroy() {
		upnpManager.destroy(this);
		super.onDestroy();
	}

	@Override
	public UpnpManager getUpnpHost() {
		return upnpManager;
	}

	@Override
	public void onDeviceSelected(DeviceInfo deviceInfo) {
		if (deviceInfo != null) {
			upnpManager.getListeners().selectDevice(deviceInfo, false);
		}
		finish();
	}

	@Override
	public void onDeviceDeselected(DeviceInfo deviceInfo) {
	}

	@Override
	public void onDeviceStatus(String message, BillingClient.OnPurchaseFinishedListener listener) {
	}
}
