package com.lanrario;

public class MarketUrls {
	/**
	 * The analytics key the sessions start with (the same as AppEvents.trackingId).
	 */
	public static String storeKey = "YOUR_ANALYTICS_API_KEY";

	public static String marketUrl(String packageName) {
		return "market://details?id=" + packageName;
	}
}
