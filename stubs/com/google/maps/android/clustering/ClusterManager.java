package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.MarkerManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Maps utility library (clustering.ClusterManager): on each camera change it
 * groups its items into grid cells of about 100 screen pixels at the camera's zoom and has the
 * renderer draw them.
 */
public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraChangeListener, GoogleMap.OnMarkerClickListener {
	public interface OnClusterClickListener<T extends ClusterItem> {
		boolean onClusterClick(Cluster<T> cluster);
	}

	public interface OnClusterItemClickListener<T extends ClusterItem> {
		boolean onClusterItemClick(T item);
	}

	private final GoogleMap map;
	private final MarkerManager markerManager;
	private final MarkerManager.Collection clusterMarkers, markers;
	private final List<T> items = new ArrayList<>();
	private DefaultClusterRenderer<T> renderer;
	private OnClusterClickListener<T> clusterClickListener;
	private OnClusterItemClickListener<T> itemClickListener;

	public ClusterManager(Context context, GoogleMap map) {
		this.map = map;
		markerManager = new MarkerManager(map);
		clusterMarkers = markerManager.newCollection();
		markers = markerManager.newCollection();
		renderer = new DefaultClusterRenderer<>(context, map, this);
	}

	public MarkerManager getMarkerManager() {
		return markerManager;
	}

	public MarkerManager.Collection getClusterMarkerCollection() {
		return clusterMarkers;
	}

	public MarkerManager.Collection getMarkerCollection() {
		return markers;
	}

	public void setRenderer(DefaultClusterRenderer<T> renderer) {
		this.renderer = renderer;
	}

	public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
		clusterClickListener = listener;
	}

	public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
		itemClickListener = listener;
	}

	public void addItem(T item) {
		items.add(item);
	}

	public void clearItems() {
		items.clear();
	}

	public void cluster() {
		onCameraChange(map.getCameraPosition());
	}

	@Override
	public void onCameraChange(CameraPosition position) {
		double cell = 360 * 100 / (256 * Math.pow(2, position.zoom));
		Map<String, List<T>> cells = new LinkedHashMap<>();
		for (T item : items) {
			LatLng p = item.getPosition();
			cells.computeIfAbsent(Math.floor(p.latitude / cell) + "," + Math.floor(p.longitude / cell), k -> new ArrayList<>()).add(item);
		}
		List<Cluster<T>> clusters = new ArrayList<>();
		for (List<T> group : cells.values())
			clusters.add(new Group<>(group));
		renderer.onClustersChanged(clusters);
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		Cluster<T> cluster = renderer.getCluster(marker);
		if (cluster != null)
			return clusterClickListener != null && clusterClickListener.onClusterClick(cluster);
		T item = renderer.getClusterItem(marker);
		return item != null && itemClickListener != null && itemClickListener.onClusterItemClick(item);
	}

	private static class Group<T extends ClusterItem> implements Cluster<T> {
		private final List<T> items;

		Group(List<T> items) {
			this.items = items;
		}

		@Override
		public LatLng getPosition() {
			double lat = 0, lng = 0;
			for (T item : items) {
				lat += item.getPosition().latitude;
				lng += item.getPosition().longitude;
			}
			return new LatLng(lat / items.size(), lng / items.size());
		}

		@Override
		public Collection<T> getItems() {
			return items;
		}

		@Override
		public int getSize() {
			return items.size();
		}
	}
}
