package com.google.android.gms.cast;

import android.os.Bundle;

/**
 * Stand-in for Google Play services Cast (cast.CastDevice). These machines have no Cast device:
 * the stand-in device is present while the system property cast.standin is "true".
 */
public class CastDevice {
	private static final String KEY = "com.google.android.gms.cast.EXTRA_CAST_DEVICE";
	private final String id, name;

	public CastDevice(String id, String name) {
		this.id = id;
		this.name = name;
	}

	/** The stand-in device, or null while the setting is off. */
	public static CastDevice present() {
		return Boolean.getBoolean("cast.standin") ? new CastDevice("cast-standin", "Cast stand-in") : null;
	}

	public static CastDevice getFromBundle(Bundle extras) {
		String id = extras == null ? null : extras.getString(KEY);
		return id == null ? null : new CastDevice(id, extras.getString(KEY + ".name"));
	}

	public void putInBundle(Bundle extras) {
		extras.putString(KEY, id);
		extras.putString(KEY + ".name", name);
	}

	public String getDeviceId() {
		return id;
	}

	public String getFriendlyName() {
		return name;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof CastDevice && ((CastDevice) o).id.equals(id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}
}
