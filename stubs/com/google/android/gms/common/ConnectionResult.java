package com.google.android.gms.common;

/** Stand-in for Google Play services (common.ConnectionResult): why a client did not connect. */
public class ConnectionResult {
	public static final int API_UNAVAILABLE = 16;
	public ConnectionResult(int errorCode) {
	}
}
