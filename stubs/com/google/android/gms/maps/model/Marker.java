package com.google.android.gms.maps.model;

import java.util.List;

/** Stand-in for Google Play services Maps (maps.model.Marker): a marker the map holds until it is removed or the map cleared. */
public final class Marker {
	private final List<Marker> owner;
	private final LatLng position;
	private final String title;

	public Marker(List<Marker> owner, MarkerOptions options) {
		this.owner = owner;
		position = options.position;
		title = options.title;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public void remove() {
		owner.remove(this);
	}
}
