package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for Google Play services Analytics (analytics.Tracker): keeps the hits it is sent, with the screen name set then. */
public class Tracker {
	private final List<Map<String, String>> hits = new ArrayList<>();
	private String screenName;

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public synchronized void send(Map<String, String> hit) {
		Map<String, String> h = new HashMap<>(hit);
		if (screenName != null)
			h.put("&cd", screenName);
		hits.add(h);
	}

	public synchronized List<Map<String, String>> getHits() {
		return new ArrayList<>(hits);
	}
}
