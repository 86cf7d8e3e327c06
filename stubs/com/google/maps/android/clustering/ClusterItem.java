package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

/** Stand-in for the Maps utility library (clustering.ClusterItem): a point the cluster manager groups. */
public interface ClusterItem {
	LatLng getPosition();
}
