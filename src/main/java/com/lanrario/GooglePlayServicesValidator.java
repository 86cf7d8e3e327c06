package com.lanrario;

import android.app.Activity;
import android.content.pm.PackageManager;

public class GooglePlayServicesValidator {
	/**
	 * True when Google Play services are installed; otherwise this logs a warning.
	 */
	public boolean checkAvailability(Activity activity) {
		try {
			activity.getPackageManager().getPackageInfo("com.google.android.gms", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			Logger2.warn("GooglePlayServicesValidator", "Google Play services are not installed");
			return false;
		}
	}
}
