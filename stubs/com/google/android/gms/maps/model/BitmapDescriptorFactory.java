package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** Stand-in for Google Play services Maps (maps.model.BitmapDescriptorFactory). */
public final class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor();
	}

	public static BitmapDescriptor fromBitmap(Bitmap image) {
		return new BitmapDescriptor();
	}
}
