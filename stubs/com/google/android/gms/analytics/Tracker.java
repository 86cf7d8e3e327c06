package com.google.android.gms.analytics;

import java.util.Map;

/** Stand-in for Google Play services Analytics (analytics.Tracker): the service is gone, so hits go nowhere. */
public class Tracker {
	public void setScreenName(String screenName) {
	}

	public void send(Map<String, String> hit) {
	}
}
