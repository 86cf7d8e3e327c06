package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/** Stand-in for Google Play services Maps (maps.CameraUpdate): a move of the camera. */
public final class CameraUpdate {
	final CameraPosition position;

	CameraUpdate(LatLng target, float zoom) {
		position = new CameraPosition(target, zoom);
	}
}
