package com.google.android.gms.common.api;

/** Stand-in for Google Play services (common.api.Api): an API a client adds; it says whether its options let the client connect. */
public class Api<O> {
	public boolean connects(O options) {
		return true;
	}
}
