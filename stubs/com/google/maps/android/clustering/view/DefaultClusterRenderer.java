package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.ui.IconGenerator;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Maps utility library (clustering.view.DefaultClusterRenderer): draws a group of
 * two or more items as one marker showing the count, and a lone item as its own marker.
 */
public class DefaultClusterRenderer<T extends ClusterItem> {
	private final Context context;
	private final ClusterManager<T> manager;
	private final Map<Marker, Cluster<T>> clusters = new HashMap<>();
	private final Map<Marker, T> items = new HashMap<>();

	public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> manager) {
		this.context = context;
		this.manager = manager;
	}

	protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
	}

	protected void onBeforeClusterRendered(Cluster<T> cluster, MarkerOptions markerOptions) {
		markerOptions.icon(BitmapDescriptorFactory.fromBitmap(new IconGenerator(context).makeIcon(String.valueOf(cluster.getSize()))));
	}

	public void onClustersChanged(Collection<Cluster<T>> groups) {
		manager.getClusterMarkerCollection().clear();
		manager.getMarkerCollection().clear();
		clusters.clear();
		items.clear();
		for (Cluster<T> c : groups) {
			if (c.getSize() > 1) {
				MarkerOptions o = new MarkerOptions().position(c.getPosition());
				onBeforeClusterRendered(c, o);
				clusters.put(manager.getClusterMarkerCollection().addMarker(o), c);
			} else {
				for (T item : c.getItems()) {
					MarkerOptions o = new MarkerOptions().position(item.getPosition());
					onBeforeClusterItemRendered(item, o);
					items.put(manager.getMarkerCollection().addMarker(o), item);
				}
			}
		}
	}

	public Cluster<T> getCluster(Marker marker) {
		return clusters.get(marker);
	}

	public T getClusterItem(Marker marker) {
		return items.get(marker);
	}
}
