package com.belmenix.upnpsample.prefs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.Preference;
import android.widget.ListView;
import android.widget.TextView;

import com.belmenix.simpleupnpplayer.R;
import com.belmenix.simpleupnpplayer.application.ActivityLicenses;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityPreferencesMainTest {

	@SuppressWarnings("deprecation")
	@Test
	public void theLicencesEntryOpensTheLicencesScreen() {
		ActivityPreferencesMain settings = Robolectric.buildActivity(ActivityPreferencesMain.class).setup().get();
		Preference licenses = settings.findPreference("licenses");
		ListView list = settings.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) == licenses)
				list.performItemClick(null, i, i);
		Intent opened = shadowOf(settings).getNextStartedActivity();
		ActivityLicenses screen = Robolectric.buildActivity(ActivityLicenses.class, opened).setup().get();
		ListView rows = (ListView) screen.findViewById(R.id.licese_listview);
		assertTrue(rows.getAdapter().getCount() > 0);
	}
}
