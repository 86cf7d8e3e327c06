/*
 * Lists the report data held by ActivityCrashReporter as plain text, or closes at once when that
 * activity holds none.
 */
package com.belmenix.audio.crashreporter;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.lanrario.ResourceIds;

import java.util.HashMap;

public class ActivityReportContent extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds.LayoutIds.activity_carsh_reporter_content);
		
		HashMap<String, String > reportData = ActivityCrashReporter.getReportData();
		if ( reportData == null ) {
			finish();
		} else {
			TextView text = (TextView)findViewById(ResourceIds.ViewIds.text);
			text.setText(buildReportText(reportData));
		}
	}
	private String buildReportText(HashMap<String, String> reportData) {
		StringBuilder result = new StringBuilder();
		// Each entry becomes the key, a colon and two spaces, the value, then a blank line, so
		// {os=9} gives "os:  9". Entries appear in the HashMap's iteration order.
		for (String key : reportData.keySet()) {
			result.append(key);
			result.append(":  ");
			result.append(reportData.get(key));
			result.append("\n\n");
		}
		return result.toString();
	}

}
