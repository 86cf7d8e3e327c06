package com.belmenix.simpleupnpplayer.simpleplayer.api;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.belmenix.simpleupnpplayer.service.NServiceUpnp;
import com.lanrario.BillingClient;
import com.lanrario.DeviceInfo;
import com.lanrario.DeviceListFragment;
import com.lanrario.DeviceListFragment2;
import com.lanrario.PurchaseHelper;
import com.lanrario.UpnpManager;

/**
 * Renderer chooser for apps using the intent API: the API form of the device list, whose choice
 * becomes the renderer of the API session (the registered client stays); the result is OK on a choice.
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
			upnpManager.getListeners().selectDeviceAndPlay(deviceInfo, false, true);
		}
		setResult(deviceInfo != null ? RESULT_OK : RESULT_CANCELED);
		finish();
	}

	@Override
	public void onDeviceDeselected(DeviceInfo deviceInfo) {
	}

	@Override
	public void onDeviceStatus(String sku, BillingClient.OnPurchaseFinishedListener listener) {
		PurchaseHelper.getInstance("YOUR_BASE64_ENCODED_PUBLIC_KEY").purchase(this, sku, listener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		PurchaseHelper.getInstance("YOUR_BASE64_ENCODED_PUBLIC_KEY").handleActivityResult(requestCode, resultCode, data);
	}
}
