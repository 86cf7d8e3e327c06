package com.google.maps.android;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the Maps utility library (maps.android.MarkerManager): groups a map's markers, each group with its own info window adapter. */
public class MarkerManager implements GoogleMap.InfoWindowAdapter {
	private final GoogleMap map;
	private final Map<Marker, Collection> owners = new HashMap<>();

	public MarkerManager(GoogleMap map) {
		this.map = map;
	}

	public Collection newCollection() {
		return new Collection();
	}

	@Override
	public View getInfoWindow(Marker marker) {
		Collection c = owners.get(marker);
		return c == null || c.adapter == null ? null : c.adapter.getInfoWindow(marker);
	}

	@Override
	public View getInfoContents(Marker marker) {
		Collection c = owners.get(marker);
		return c == null || c.adapter == null ? null : c.adapter.getInfoContents(marker);
	}

	public class Collection {
		private GoogleMap.InfoWindowAdapter adapter;

		public Marker addMarker(MarkerOptions options) {
			Marker marker = map.addMarker(options);
			owners.put(marker, this);
			return marker;
		}

		public void clear() {
			owners.entrySet().removeIf(e -> {
				if (e.getValue() == this)
					e.getKey().remove();
				return e.getValue() == this;
			});
		}

		public void setOnInfoWindowAdapter(GoogleMap.InfoWindowAdapter adapter) {
			this.adapter = adapter;
		}
	}
}
