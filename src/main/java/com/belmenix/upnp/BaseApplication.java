/*
 * Keeps the application context in a static field when the process starts, and hands out Google
 * Analytics trackers. Each tracker is created lazily from the analytics XML resource and cached
 * per tracker name, so later calls reuse it.
 */
package com.belmenix.upnp;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.lanrario.R;

import java.util.HashMap;

public class BaseApplication extends Application {

    private static HashMap<TrackerName, Tracker> trackers = new HashMap<TrackerName, Tracker>();
    private static String logTag = "n7.BaseApplication";

    public enum TrackerName {
        APP_TRACKER, // Tracker used only in this app.
    }

    @Override
    public void onCreate() {
        super.onCreate();

        appContext = getApplicationContext();
    }

    private static Context appContext;
    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Synchronized so that two first calls for the same name cannot both create and store a
     * tracker. It reads the context set in onCreate, so it relies on the Application having been
     * created.
     */
    synchronized public static Tracker getTracker(TrackerName trackerId) {
        if (!trackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(getAppContext());
            Tracker t = analytics.newTracker(R.xml.analytics);
            trackers.put(trackerId, t);
        }
        return trackers.get(trackerId);
    }
}
