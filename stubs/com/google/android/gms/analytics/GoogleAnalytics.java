package com.google.android.gms.analytics;

import android.content.Context;

/** Stand-in for Google Play services Analytics (analytics.GoogleAnalytics): hands out trackers. */
public class GoogleAnalytics {
	private static GoogleAnalytics instance;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null)
			instance = new GoogleAnalytics();
		return instance;
	}

	/** configResId names the tracker's XML configuration, which the stand-in does not read. */
	public Tracker newTracker(int configResId) {
		return new Tracker();
	}
}
