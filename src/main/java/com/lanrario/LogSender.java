package com.lanrario;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.belmenix.audio.crashreporter.ActivityCrashReporter;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Scanner;

/**
 * Collects crash and log reports. Uncaught exceptions and log requests open the crash reporter
 * screen, which sends the report with sendReport as an e-mail the user addresses.
 */
public class LogSender implements Thread.UncaughtExceptionHandler {
	private static LogSender instance;
	private Context context;
	private WeakReference<Activity> currentActivity = new WeakReference<Activity>(null);

	public static synchronized LogSender getInstance() {
		if (instance == null) {
			instance = new LogSender();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context.getApplicationContext();
	}

	public void attach(Activity activity) {
		setCurrentActivity(activity);
	}

	public void setCurrentActivity(Activity activity) {
		init(activity);
		currentActivity = new WeakReference<Activity>(activity);
	}

	public void clearCurrentActivity() {
		currentActivity.clear();
	}

	/**
	 * App, device and log details; a crash report is marked with BugType "crash".
	 */
	public static HashMap<String, String> collectReportData(Activity activity, boolean crash) {
		Context c = activity != null ? activity : getInstance().context;
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("app_title", c.getApplicationInfo().loadLabel(c.getPackageManager()).toString());
		data.put("package", c.getPackageName());
		try {
			data.put("version", c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName);
		} catch (Exception e) {
			Logger2.printStackTrace(e);
		}
		data.put("device", Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
		if (activity != null) {
			data.put("activity", activity.getClass().getName());
		}
		if (crash) {
			data.put("BugType", "crash");
		}
		data.put("log", readLog());
		return data;
	}

	private static String readLog() {
		Process p = null;
		try {
			p = Runtime.getRuntime().exec(new String[] {"logcat", "-d", "-t", "500"});
			Scanner s = new Scanner(p.getInputStream(), "UTF-8").useDelimiter("\\A");
			try {
				return s.hasNext() ? s.next() : "";
			} finally {
				s.close();
			}
		} catch (Exception e) {
			return e.toString();
		} finally {
			if (p != null) {
				p.destroy();
			}
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Logger2.error("LogSender", "Uncaught exception in " + thread.getName(), ex);
		if (context == null) {
			return;
		}
		HashMap<String, String> data = collectReportData(currentActivity.get(), true);
		StringWriter trace = new StringWriter();
		ex.printStackTrace(new PrintWriter(trace));
		data.put("thread", thread.getName());
		data.put("stacktrace", trace.toString());
		startReporter(context, "crash", data);
	}

	private static void startReporter(Context context, String reportType, HashMap<String, String> data) {
		Intent intent = new Intent(context, ActivityCrashReporter.class).putExtra("reportType", reportType);
		if (data != null) {
			intent.putExtra("logs", data);
		}
		context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/**
	 * Offers the report as an e-mail; false when no app can send it.
	 */
	public boolean sendReport(HashMap<String, String> data) {
		StringBuilder text = new StringBuilder();
		for (String key : data.keySet()) {
			text.append(key).append(":  ").append(data.get(key)).append("\n\n");
		}
		Intent intent = new Intent(Intent.ACTION_SEND).setType("message/rfc822")
				.putExtra(Intent.EXTRA_SUBJECT, data.get("app_title") + " report")
				.putExtra(Intent.EXTRA_TEXT, text.toString());
		try {
			context.startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}

	/**
	 * Opens the reporter with the logs, or with the contact form when contact is true.
	 */
	public void sendLogs(Activity activity, boolean contact) {
		init(activity);
		startReporter(activity, contact ? "contact_dev" : "sendlogs", null);
	}

	public void sendLogs(Context context) {
		init(context);
		startReporter(context, "contact_dev", null);
	}

	public void send(Context context, String message) {
		init(context);
		HashMap<String, String> data = collectReportData(null, false);
		data.put("comment", message);
		sendReport(data);
	}
}
