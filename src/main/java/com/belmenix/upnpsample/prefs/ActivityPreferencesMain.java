package com.belmenix.upnpsample.prefs;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.belmenix.simpleupnpplayer.R;

/**
 * Settings screen for the preferences the player, lock screen, headset and notifications read.
 */
public class ActivityPreferencesMain extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
