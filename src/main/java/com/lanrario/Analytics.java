package com.lanrario;

import android.app.Activity;

import java.util.HashMap;

/**
 * Session analytics: a session follows each activity's start and stop, and events are written to
 * the log.
 */
public class Analytics {
	private static final String TAG = "Analytics";

	public static void activityStart(Activity activity, String key) {
		Logger2.debug(TAG, "session start " + activity.getClass().getSimpleName() + " (" + key + ")");
	}

	public static void activityStop(Activity activity) {
		Logger2.debug(TAG, "session end " + activity.getClass().getSimpleName());
	}

	public static void logEvent(String event) {
		Logger2.debug(TAG, event);
	}

	public static void logEvent(String event, HashMap<String, String> params) {
		Logger2.debug(TAG, event + " " + params);
	}
}
