package com.lanrario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogSenderTest {

	@Test
	public void uncaughtExceptionInThreadOpensCrashReporter() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		LogSender.getInstance().init(app);
		Thread thread = new ExceptionHandlingThread(new Runnable() {
			@Override
			public void run() {
				throw new IllegalStateException("boom");
			}
		}, "worker");
		thread.start();
		thread.join();

		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals("com.belmenix.audio.crashreporter.ActivityCrashReporter", started.getComponent().getClassName());
		assertEquals("crash", started.getStringExtra("reportType"));
		HashMap<?, ?> report = (HashMap<?, ?>) started.getSerializableExtra("logs");
		assertEquals("crash", report.get("BugType"));
		assertTrue(((String) report.get("stacktrace")).contains("IllegalStateException: boom"));
	}
}
