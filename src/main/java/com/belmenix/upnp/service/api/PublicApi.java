package com.belmenix.upnp.service.api;

import android.content.Context;
import android.content.Intent;

/**
 * Client of the player's intent API for other apps. The sample only lets go of it; the requests
 * and their replies are intents (ACTION_... to the player's service, RESPONSE_INFO and RECEIVE_... back).
 */
public class PublicApi {

	public PublicApi(Context context) {
	}

	/** Unregisters this client from the player. */
	public void release(Context context) {
		context.startService(new Intent("com.belmenix.upnpplayer.ACTION_UNREGISTER_APPLICATION").setPackage("com.belmenix.simpleupnpplayer")
				.putExtra("CLIENT_PACKAGE", context.getPackageName()).putExtra("REQ_CODE", 0L));
	}
}
