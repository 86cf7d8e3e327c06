package com.google.android.gms.maps.model;

/** Stand-in for Google Play services Maps (maps.model.BitmapDescriptor): a marker image, which a map that draws nothing does not keep. */
public final class BitmapDescriptor {
}
