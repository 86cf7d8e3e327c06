package com.belmenix.upnp.service;

import android.os.Handler;

/**
 * Destroys the upnp service when it has not been fed for the timeout period.
 */
public class ServiceUpnpWatchdog {

	/**
	 * Timeout used in every mode except API_MODE
	 */
	private static long defaultInterval = 300000;

	/**
	 * Timeout for API_MODE; 300000 ms is five minutes, same as the default.
	 */
	private static long apiModeInterval = 300000;

	/**
	 * Mode in which the watchdog works; it selects the timeout.
	 */
	private WatchdogMode mode;

	private ServiceUpnp service;

	private static String tag = "n7watchdog";

	/**
	 * Sets the current watchdog mode and the timeout that belongs to it.
	 * 
	 * @param mode
	 */
	public void setMode(WatchdogMode mode) {
		// Only the timeout field changes here. A timer already posted keeps its old delay until
		// the next feed or resume.
		Logger2.info(tag, "Change watchdog mode: " + mode.name());
		this.mode = mode;
		switch (mode) {
		case API_MODE:
			timeout = apiModeInterval;
			break;
		default:
			timeout = defaultInterval;
			break;
		}
	}

	Handler handler;
	Runnable timeoutRunnable;

	/**
	 * Delay after which the service is destroyed if it is not fed
	 */
	private long timeout = defaultInterval;

	/**
	 * Time of the last feed
	 */
	private long lastFeedTime = 0;

	private boolean destroyed = false;
	private boolean suspended = false;

	public ServiceUpnpWatchdog(final WatchdogMode mode, ServiceUpnp service) {
		this.mode = mode;
		this.service = service;

		// The handler binds to the calling thread's Looper, so the watchdog must be built on a
		// thread that has one.
		handler = new Handler();
		// The timer is not started here; it starts only after the first feed().
		timeoutRunnable = new Runnable() {
			@Override
			public void run() {
				Logger2.info(tag, "Watchdog hungry, initialising DestroySelf on the ServiceUPNP");
				if (ServiceUpnpWatchdog.this.service != null) {
					ServiceUpnpWatchdog.this.service.destroySelf();
				}
				// Re-arms the timer, so a service that is still alive gets another full timeout.
				// It does nothing once destroy() has set destroyed.
				feed("Feed after destroy if destroy is not done");
			}
		};
	}

	private void recordFeedTime() {
		lastFeedTime = System.currentTimeMillis();
	}

	public void feed(String message) {
		if (!destroyed) {
			if (suspended) {
				Logger2.info(tag, "Watchdog is suspend. It not deserve for food");
			} else {
				Logger2.debug(tag, "UpnpWatchdog just got some food - [Msg:" + message + "]");
				recordFeedTime();
				// Removing the pending callback first ensures only one timeout is ever queued.
				handler.removeCallbacks(timeoutRunnable);
				handler.postDelayed(timeoutRunnable, timeout);
			}
		}
	}

	public void feed() {
		if (!destroyed) {
			if (suspended) {
				Logger2.info(tag, "Watchdog is suspend. It not deserve for food");
			} else {
				Logger2.info(tag, "UpnpWatchdog just got some food.");
				recordFeedTime();
				handler.removeCallbacks(timeoutRunnable);
				handler.postDelayed(timeoutRunnable, timeout);
			}
		}
	}

	public void suspend() {
		Logger2.info(tag, "Suspend watchdog!");
		suspended = true;
		// No timeout can fire while suspended, and feed() ignores calls until resume().
		handler.removeCallbacks(timeoutRunnable);
	}

	public void resume() {
		if (suspended) {
			Logger2.info(tag, "Resume watchdog!");
			suspended = false;
			// Resume counts as a feed and starts a full timeout from now.
			recordFeedTime();
			handler.removeCallbacks(timeoutRunnable);
			handler.postDelayed(timeoutRunnable, timeout);
		}
	}

	public void destroy() {
		destroyed = true;
		handler.removeCallbacks(timeoutRunnable);
		// Dropping the service reference means a callback already running cannot destroy it again.
		service = null;
	}

	/* Watchdog work mode */
	public enum WatchdogMode {
		ALWAYS_ON,
		MEDIA_SERVER_ON,
		CAST,
		API_MODE,
	};

	/* Logger whose calls do nothing */
	public static class Logger2 {
		public static void info(String t, String m) {
		}

		public static void debug(String t, String m) {
		}
	}
}
