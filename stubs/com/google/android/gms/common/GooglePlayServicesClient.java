package com.google.android.gms.common;

import android.os.Bundle;

/** Stand-in for Google Play services (common.GooglePlayServicesClient): the connection callbacks a client reports to. */
public interface GooglePlayServicesClient {
	interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onDisconnected();
	}
}
