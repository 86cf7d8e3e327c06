package com.belmenix.audio.crashreporter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.lanrario.ResourceIds.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityCrashReporterTest {

	@Test
	public void showsTheCollectedReport() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityCrashReporter.class).putExtra("reportType", "sendlogs");
		ActivityCrashReporter reporter = Robolectric.buildActivity(ActivityCrashReporter.class, intent).setup().get();
		reporter.findViewById(ViewIds.crash_reporter_btn_show_content).performClick();
		Intent next = shadowOf(reporter).getNextStartedActivity();
		ActivityReportContent content = Robolectric.buildActivity(ActivityReportContent.class, next).setup().get();
		String text = ((TextView) content.findViewById(ViewIds.text)).getText().toString();
		assertTrue(text, text.contains("BugType:  sendLogs"));
	}
}
