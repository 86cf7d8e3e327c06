package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services Maps (maps.GoogleMap): draws no tiles; keeps the markers and
 * the camera it is given, and takes my-location fixes from the platform's LocationManager.
 */
public class GoogleMap {
	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface CancelableCallback {
		void onFinish();
	}

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Marker> markers = new ArrayList<>();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
	private OnCameraChangeListener cameraListener;
	private OnMyLocationChangeListener myLocationListener;
	private LocationListener locationListener;

	public GoogleMap(Context context) {
		this.context = context;
	}

	public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		handler.post(callback::onMapLoaded);
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraListener = listener;
	}

	// Nobody taps a map that draws nothing, so the tap listeners and the info window adapter go unused.
	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
	}

	public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
		myLocationListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
	}

	public void setMyLocationEnabled(boolean enabled) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (locationListener != null)
			lm.removeUpdates(locationListener);
		locationListener = null;
		if (!enabled)
			return;
		locationListener = location -> {
			if (myLocationListener != null)
				myLocationListener.onMyLocationChange(location);
		};
		for (String provider : lm.getProviders(true))
			lm.requestLocationUpdates(provider, 1000, 0, locationListener, Looper.getMainLooper());
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(markers, options);
		markers.add(marker);
		return marker;
	}

	public List<Marker> getMarkers() {
		return markers;
	}

	public void clear() {
		markers.clear();
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	/** The camera moves when the animation's time is up. */
	public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
		handler.postDelayed(() -> {
			camera = update.position;
			if (cameraListener != null)
				cameraListener.onCameraChange(camera);
			if (callback != null)
				callback.onFinish();
		}, durationMs);
	}
}
