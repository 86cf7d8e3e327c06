/*
 * Shows UPnP renderer devices and music stores as clustered markers on a map fragment. Once the
 * activity-supplied UpnpManager is ready, setUpMap connects a ClusterManager to the map, loads
 * device locations from getNLocations and a fixed list of demo stores, and starts listening for
 * location fixes. Each qualifying fix runs refreshNearby, which rebuilds the items and chains
 * UrlFetchTask into PlacesParseTask to add stores from a Places nearby search as StoreItems. Click
 * listeners record the tapped cluster or item in fields that the two info-window adapters read
 * afterwards, so a click must come before its info-window request.
 */
package com.lanrario;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.belmenix.simpleupnpplayer.R;
import com.belmenix.upnp.service.ServiceUpnp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Requires its host activity to implement UpnpCallbackFragment.UpnpCallback, which supplies the
 * UpnpManager used for device locations.
 */
public class StoreMapFragment extends SupportMapFragment implements GooglePlayServicesClient.ConnectionCallbacks {

	/**
	 * Set in setUpMap and used by refreshNearby, the adapters and the renderer; it is null until
	 * setUpMap has run.
	 */
	GoogleMap map;
	/**
	 * Created only in onMapLoaded, so refreshNearby depends on the location listener that is
	 * registered in the same callback.
	 */
	ClusterManager<StoreMapFragment.StorePoint> clusterManager;

    /**
     * Holds the last clicked single item for ItemInfoAdapter; nothing resets it.
     */
    StoreMapFragment.StorePoint selectedItem;
    /**
     * Holds the last clicked cluster for ClusterInfoAdapter; nothing resets it, so later cluster
     * info windows use this value.
     */
    Cluster<StoreMapFragment.StorePoint> selectedCluster;
    /**
     * The fix that last triggered refreshNearby, used as the reference for the 1 km movement
     * check.
     */
    Location lastLocation = null;

    /**
     * Assigned in onAttach; while it is null, getUpnpService returns null.
     */
    UpnpCallbackFragment.UpnpCallback callback;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Map setup waits for the UPnP manager because setUpMap reads device locations from it.
        getUpnpService().runWhenReady(new UpnpManager.ConnectionCallback() {
            @Override
            public void onReady() {
                setUpMap();
            }
        });
    }


    /**
     * Reads the whole response body, joining lines with no separators. If anything in the try
     * block fails, it logs the error and returns the initial empty string, because data is
     * assigned only after the loop finishes. The finally block closes the stream and disconnects,
     * and a close failure there is what the IOException in the signature covers.
     */
    private String downloadUrl(String strUrl) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);

            urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.connect();

            iStream = urlConnection.getInputStream();

            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));

            StringBuffer sb = new StringBuffer();

            String line = "";
            while ((line = br.readLine()) != null) {

                sb.append(line);
            }

            data = sb.toString();

            br.close();

        } catch (Exception e) {
            Log.d("Exception while downloading url", e.toString());
        } finally {
            if (iStream != null) {
                iStream.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return data;
    }

    /**
     * A null map makes it show a location error dialog instead of setting up markers. Otherwise
     * everything that needs the rendered map is deferred to onMapLoaded, while the info-window
     * click handler is registered right away.
     */
    private void setUpMap() {

        map = this.getMap();

        if (map != null) {

            map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {

                    clusterManager = new ClusterManager<StorePoint>(getActivity(), map);
                    // The camera listener lets the cluster manager re-cluster on zoom, and the
                    // marker listener routes taps to the cluster and item click listeners below.
                    map.setOnCameraChangeListener(clusterManager);
                    map.setOnMarkerClickListener(clusterManager);
                    // The marker manager sends each info-window request to the adapter of the
                    // collection that owns the marker: cluster markers go to ClusterInfoAdapter
                    // and single items to ItemInfoAdapter.
                    map.setInfoWindowAdapter(clusterManager.getMarkerManager());
                    clusterManager.getClusterMarkerCollection().setOnInfoWindowAdapter(new ClusterInfoAdapter());
                    clusterManager.getMarkerCollection().setOnInfoWindowAdapter(new ItemInfoAdapter());


                    clusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<StorePoint>() {
                        @Override
                        public boolean onClusterClick(Cluster<StorePoint> cluster) {
                            selectedCluster = cluster;

                            // Returning false keeps the default click behaviour, which then
                            // requests the info window that reads selectedCluster.
                            return false;
                        }
                    });


                    clusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener() {
                        @Override
                        public boolean onClusterItemClick(ClusterItem item) {
                            return selectItem((StorePoint) item);
                        }

                        public boolean selectItem(StoreMapFragment.StorePoint item) {
                            selectedItem = item;
                            // Returning false lets the info window open, and ItemInfoAdapter then
                            // reads the item stored here.
                            return false;
                        }
                    });

                    // Removes any markers from earlier before the device items are added.
                    map.clear();
                    HashMap<String, ServiceUpnp.NLocation> locations = getUpnpService().getNLocations();
                    if ( locations != null )
                    {
                        // Each device becomes a plain StorePoint whose snippet is its map key;
                        // null entries are skipped.
                        for(String key: locations.keySet() )
                        {
                            ServiceUpnp.NLocation location = locations.get(key);
                            if ( location != null )
                            {
                                StorePoint item = new StorePoint(location.Latitude, location.Longitude, key);
                                clusterManager.addItem(item);
                            }
                        }
                    }

                    // The renderer is installed before the first cluster() call, so the initial
                    // draw already uses the custom icons.
                    StoreClusterRenderer renderer = new StoreClusterRenderer(getActivity(), map, clusterManager);
                    clusterManager.setRenderer(renderer);


                    map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                        @Override
                        public void onMyLocationChange(Location location) {
                            // Refresh only on the first fix or after moving more than 1 km
                            if (lastLocation == null || location.distanceTo(lastLocation) > 1000) {
                                lastLocation = location;
                                refreshNearby(lastLocation);
                            }
                        }
                    });
                    // Turning on the my-location layer is what makes the change listener above
                    // start receiving fixes.
                    map.setMyLocationEnabled(true);


                    // Adds eleven demo store items; only the first one carries full contact
                    // details.
                    clusterManager.addItem(new StoreItem(53.1310718, 18.0086214, "Demo Sound Shop", "Bydgoszcz", "000000000", "Example Street 1", "store@shop.example", "www.shop.example"));
                    clusterManager.addItem(new StoreItem(50.258105, 19.030815, "Demo Sound Shop", null));
                    clusterManager.addItem(new StoreItem(50.873329, 20.634719, "Demo Sound Shop", null));
                    clusterManager.addItem(new StoreItem(50.0578018, 19.9545151, "Demo Sound Shop", null));
                    clusterManager.addItem(new StoreItem(51.2384939, 22.5729279, "Demo Sound Shop", null));
                    clusterManager.addItem(new StoreItem(51.7643766, 19.4545118, "Demo Sound Shop", null));
                    clusterManager.addItem(new StoreItem(52.404551, 16.937576, "Demo Sound Shop", null));
                    clusterManager.addItem(new StoreItem(54.436073, 18.561557, "Demo Sound Shop", null));
                    clusterManager.addItem(new StoreItem(52.250948, 20.9990829, "Demo Sound Shop", null));
                    clusterManager.addItem(new StoreItem(52.228331, 21.009190, "Demo Sound Shop", null));
                    clusterManager.addItem(new StoreItem(51.1164234, 17.0000102, "Demo Sound Shop", null));
                    // Draws the device and demo items; items that arrive later come from
                    // refreshNearby and the Places tasks.
                    clusterManager.cluster();

                }
            });


            map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    // Opens a geo: query for the tapped marker's coordinates with a fixed label,
                    // whether the marker is a device or a store.
                    LatLng currentLocation = marker.getPosition();
                    Intent navigation = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("geo:0,0?q=" + currentLocation.latitude + "," + currentLocation.longitude + " (Your Device!)"));
                    startActivity(navigation);

                }
            });

        } else {

            AlertDialog.Builder locationErrorMsgBox = new AlertDialog.Builder(getActivity());
            locationErrorMsgBox.setTitle(R.string.location_error_title);
            locationErrorMsgBox.setMessage(R.string.location_error_message);
            locationErrorMsgBox.setNeutralButton(android.R.string.ok, null);
            locationErrorMsgBox.create().show();
        }
    }


    /**
     * Rebuilds the item set from scratch: clears the map and clusters, re-adds the same demo
     * stores and device points, centres the camera, then starts the asynchronous Places fetch. It
     * never calls cluster() itself. The rebuilt items are drawn by the cluster() call in
     * PlacesParseTask.addMarkers, which only runs when parsing returns a non-null list.
     */
    public void refreshNearby(Location startPoint) {

        map.clear();
        clusterManager.clearItems();

        clusterManager.addItem(new StoreItem(53.1310718, 18.0086214, "Demo Sound Shop", "Bydgoszcz", "000000000", "Example Street 1", "store@shop.example", "www.shop.example"));
        clusterManager.addItem(new StoreItem(50.258105, 19.030815, "Demo Sound Shop", null));
        clusterManager.addItem(new StoreItem(50.873329, 20.634719, "Demo Sound Shop", null));
        clusterManager.addItem(new StoreItem(50.0578018, 19.9545151, "Demo Sound Shop", null));
        clusterManager.addItem(new StoreItem(51.2384939, 22.5729279, "Demo Sound Shop", null));
        clusterManager.addItem(new StoreItem(51.7643766, 19.4545118, "Demo Sound Shop", null));
        clusterManager.addItem(new StoreItem(52.404551, 16.937576, "Demo Sound Shop", null));
        clusterManager.addItem(new StoreItem(54.436073, 18.561557, "Demo Sound Shop", null));
        clusterManager.addItem(new StoreItem(52.250948, 20.9990829, "Demo Sound Shop", null));
        clusterManager.addItem(new StoreItem(52.228331, 21.009190, "Demo Sound Shop", null));
        clusterManager.addItem(new StoreItem(51.1164234, 17.0000102, "Demo Sound Shop", null));


        HashMap<String, ServiceUpnp.NLocation> locations = getUpnpService().getNLocations();
        if ( locations != null )
        {
            for(String key: locations.keySet() )
            {
                ServiceUpnp.NLocation location = locations.get(key);
                if ( location != null )
                {
                    StorePoint item = new StorePoint(location.Latitude, location.Longitude, key);
                    clusterManager.addItem(item);
                }
            }
        }


        LatLng startPos = new LatLng(startPoint.getLatitude(), startPoint.getLongitude());
        // Zoom level 10, animated over 1000 ms.
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(startPos, 10);
        map.animateCamera(update, 1000, null);

        // The base URL can be overridden with the places.search system property; the parameters
        // below are appended directly after it, so any override has to end ready for a query
        // string.
        String url = System.getProperty("places.search", "https://maps.googleapis.com/maps/api/place/nearbysearch/json?");
        String location = "location=" + startPoint.getLatitude() + "," + startPoint.getLongitude();
        // Search radius of 500000 metres around the fix.
        String radius = "&radius=500000";
        String keyword = "&keyword=Music%20Store";
        String type = "&type=store";
        String key = "&key=YOUR_API_KEY";
        String finalURL = url + location + radius + keyword + type + key;

        // Downloading and parsing then continue off the UI thread through the two task classes
        // below.
        new UrlFetchTask().execute(new String[]{finalURL});

    }

	/**
	 * Returns true when either the GPS or the network provider is enabled. If a provider check
	 * throws, that provider counts as disabled. When both are off, it shows a dialog offering the
	 * location settings screen and returns false right away, without waiting for the user. The
	 * context both builds the dialog and starts the settings activity.
	 */
	public static boolean checkLocationEnabled(final Context context ) {
		LocationManager locationManager = null;
		boolean gps_enabled;
		boolean network_enabled;

		// locationManager is always null at this point, so the service is always fetched from the
		// context.
		if (locationManager == null) {
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		}

		try {
			gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ex) {
			gps_enabled = false;
		}

		try {
			network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception ex) {
			network_enabled = false;
		}

		if (!gps_enabled && !network_enabled) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(context.getResources().getString(R.string.gps_network_not_enabled));
			builder.setPositiveButton(context.getResources().getString(R.string.open_location_settings), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface paramDialogInterface, int paramInt) {
					Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					context.startActivity(myIntent);
				}
			});
			// Cancel only closes the dialog.
			builder.setNegativeButton(context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface paramDialogInterface, int paramInt) {
				}
			});
			builder.show();

            return false;
        }

        return true;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // Fails fast when the fragment is attached to an activity that cannot supply the UPnP
        // dispatcher.
        if (!(activity instanceof UpnpCallbackFragment.UpnpCallback)) {
            throw new IllegalArgumentException("Activity contained this fragment have to implement FragmentUpnpCallback");
        }

        callback = (UpnpCallbackFragment.UpnpCallback) activity;
    }


    /**
     * Returns null before onAttach; callers such as onViewCreated depend on the fragment already
     * being attached.
     */
    public UpnpManager getUpnpService()
    {
        if ( callback == null )
        {
            return null;
        }
        else
        {
            return callback.provideDispatcher();
        }
    }

    @Override
	public void onConnected(Bundle bundle) {
		Log.d("n7.NMapFragment", "On connected!");
	}

	@Override
	public void onDisconnected() {
	}

	/**
	 * First stage of the Places pipeline: downloads on a background thread, then starts the
	 * parsing task on the UI thread in onPostExecute.
	 */
	class UrlFetchTask extends AsyncTask {

		String result = null;

		@Override
		protected Object doInBackground(Object... args) {
			return fetchUrl((String[]) args);
		}

		@Override
		protected void onPostExecute(Object result) {
			startParsing((String) result);
		}

		/**
		 * The result is normally downloadUrl's return value, which is an empty string after a
		 * download error. It stays null only when downloadUrl itself throws.
		 */
		protected String fetchUrl(String... args) {
			try {
				result = downloadUrl(args[0]);
			} catch (Exception e) {
				Log.d("Background Task", e.toString());
			}
			return result;
		}

		protected void startParsing(String jsonString) {
			PlacesParseTask parsingTask = new PlacesParseTask();
			parsingTask.execute(new String[]{jsonString});
		}
	}

	/**
	 * Second stage: turns the JSON text into place maps in the background, then adds them as
	 * StoreItems on the UI thread, where the cluster manager can be changed.
	 */
	class PlacesParseTask extends AsyncTask {

		JSONObject json;

		@Override
		protected Object doInBackground(Object... params) {
			return parseJson((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			addMarkers((List<HashMap<String, String>>) result);
		}

		/**
		 * Any exception, such as the one an empty or unparseable string causes, is logged and
		 * makes the method return null, so addMarkers then does nothing.
		 */
		protected List<HashMap<String, String>> parseJson(String... params) {
			PlacesJsonParser placesJsonParser = new PlacesJsonParser();
			List<HashMap<String, String>> places = null;
			try {
				json = new JSONObject(params[0]);
				places = placesJsonParser.parseResults(json);
			} catch (Exception e) {
				Log.d("Exception", e.toString());
			}
			return places;
		}

		protected void addMarkers(List<HashMap<String, String>> places) {
			if (places != null) {
				for (int i = 0; i < places.size(); i++) {
					MarkerOptions markerOptions = new MarkerOptions();
					HashMap<String, String> place = places.get(i);
					// Every place map needs "lat" and "lng" values that parse as doubles, or the
					// loop throws.
					double placeLatitude = Double.parseDouble(place.get("lat"));
					double placeLongitude = Double.parseDouble(place.get("lng"));
					String vicinity = place.get("vicinity");
					String placeName = place.get("place_name");

					LatLng placeLatLng = new LatLng(placeLatitude, placeLongitude);
					markerOptions.position(placeLatLng);
					markerOptions.title(placeName + " : " + vicinity);
					// Uses the varargs constructor, so the null part is dropped: name "Shop" with
					// vicinity "Main St" gives the snippet "Shop\nMain St\n".
					clusterManager.addItem(new StoreItem(placeLatitude, placeLongitude, placeName, vicinity, null));

				}
				// Re-clusters once after all places are added, and this also draws the items that
				// refreshNearby rebuilt.
				clusterManager.cluster();
			}
		}
	}


	/**
	 * A store marker. Its type alone picks the store icon in StoreClusterRenderer and sets the
	 * hasShops checks in the cluster code.
	 */
	public static class StoreItem extends StoreMapFragment.StorePoint {

		String city;
		String phone;
		String address;

		String email;

		String website;


		/**
		 * The snippet lists all six parts, one per line. A null part appears as the text "null",
		 * because plain string concatenation is used.
		 */
		public StoreItem(double lat, double lng, String name, String city, String phone, String address, String email, String website) {

			super(lat, lng, name);

			this.city = city;
			this.phone = phone;
			this.address = address;

			this.email = email;

			this.website = website;

			// Replaces the name-only snippet that the super call set. The private field can be
			// reached here because both classes are nested in the same outer class.
			super.snippet = name + "\n" + city + "\n" + phone + "\n" + address + "\n" + email + "\n" + website;


		}

		/**
		 * Leaves the contact fields null, and the snippet is just the joined non-empty parts.
		 */
		public StoreItem(double lat, double lng, String... data) {

			super(lat, lng, join(data));

		}

		// Joins the non-empty parts, one per line
		public static String join(String[] data) {

			// For example, {"Shop", null, "", "Town"} becomes "Shop\nTown\n", which keeps a
			// trailing newline. An empty array gives "".
			StringBuilder snippetBuilder = new StringBuilder();
			for (String el : data) {
				if (el != null && !el.isEmpty())
					snippetBuilder.append(el + "\n");
			}

			return snippetBuilder.toString();

		}
	}


	/**
	 * Base cluster item. Used on its own it marks a UPnP device, and its snippet is the device
	 * key.
	 */
	public static class StorePoint implements ClusterItem {
		private String snippet;
		private final LatLng position;

		public StorePoint(double lat, double lng, String snippet) {

			this.snippet = snippet;
			position = new LatLng(lat, lng);
		}


		public String getSnippet() {
			return snippet;
		}

		@Override
		public LatLng getPosition() {
			return position;
		}
	}

	public class StoreClusterRenderer extends DefaultClusterRenderer<StorePoint> {


		/**
		 * Field initialisers run after the super constructor but before the constructor body, so
		 * the generator exists when the body configures it.
		 */
		IconGenerator iconGenerator = new IconGenerator(getActivity());


		public StoreClusterRenderer(Context context, GoogleMap map, ClusterManager<StoreMapFragment.StorePoint> clusterManager) {
			super(context, map, clusterManager);

			LayoutInflater inflater = LayoutInflater.from(getActivity());
			View view = inflater.inflate(R.layout.cluster_group_dlna, null);

			// The inflated layout becomes the icon content, and the null background means only the
			// layout is drawn.
			iconGenerator.setContentView(view);
			iconGenerator.setBackground(null);
		}


		@Override
		protected void onBeforeClusterItemRendered(StorePoint item, MarkerOptions markerOptions) {

			styleItem(item, markerOptions);
		}

		/**
		 * The icon is chosen only by runtime type: StoreItem gets the music store drawable, and
		 * any other StorePoint gets the TV drawable.
		 */
		protected void styleItem(StorePoint item, MarkerOptions markerOptions) {

			if (item instanceof StoreItem) {
				markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.nav_music_store));
			} else {
				markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.nav_tv));
			}
		}

		@Override
		protected void onBeforeClusterRendered(Cluster<StorePoint> cluster, MarkerOptions markerOptions) {

			// A single StoreItem anywhere in the cluster is enough to switch it to the library's
			// default cluster marker.
			boolean hasShops = false;
			for (StorePoint item : cluster.getItems()) {
				if (item instanceof StoreItem) hasShops = true;
			}

			// Device-only clusters get the custom icon with the item count
			if ( !hasShops ) {
				// The label is the item count, so a cluster of 3 devices shows "3".
				markerOptions.icon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon(String.valueOf(cluster.getSize()))));
			}
			else
			{
				super.onBeforeClusterRendered(cluster, markerOptions);
            }
		}
    }



	/**
	 * Returning null from getInfoWindow keeps the default window frame, so only the contents come
	 * from getInfoContents.
	 */
	class ClusterInfoAdapter implements GoogleMap.InfoWindowAdapter {

		@Override
		public View getInfoWindow(Marker marker) {
			return null;
		}

		@Override
		public View getInfoContents(final Marker marker) {

			TextView view;

			// Without a recorded cluster click, the marker's title is shown.
			if (selectedCluster != null) {

				String snippet = "";
				boolean hasShops = false;

				for (StorePoint item : selectedCluster.getItems()) {
					if (item instanceof StoreItem) hasShops = true;
					snippet = snippet + item.getSnippet() + "\n";
				}

				float currentZoom = map.getCameraPosition().zoom;

				// A device-only cluster at zoom 16 or below shows a text list of its snippets. Any
				// cluster with a store, or any zoom above 16, makes the camera zoom in instead.
				if (!hasShops && !(currentZoom > 16)) {

					view = new TextView(getActivity());
					view.setBackgroundColor(Color.WHITE);
					view.setText(snippet);
					return view;
				} else {

					// Zoom in on the cluster instead of showing an info window
					new Handler().postDelayed(new Runnable() {
						public void run() {


							float currentZoom = map.getCameraPosition().zoom;

							// Smaller steps at higher zoom: 15 becomes 15.5, 12 becomes 13, 7
							// becomes 9 and 3 becomes 7.
							if (currentZoom > 14)
								currentZoom = currentZoom + 0.5f;
							else if (currentZoom >= 10)
								currentZoom = currentZoom + 1;
							else if (currentZoom >= 5)
								currentZoom = currentZoom + 2;
							else if (currentZoom < 5)
								currentZoom = currentZoom + 4;

							CameraUpdate zoomMarker = CameraUpdateFactory.newLatLngZoom(marker.getPosition(), currentZoom);
							map.animateCamera(zoomMarker, 1000, null);
						}
					}, 500);

					// Returns null, so this adapter supplies no custom contents.
					return null;
				}

            } else {
                view = new TextView(getActivity());
                view.setBackgroundColor(Color.WHITE);
                view.setText(marker.getTitle());
                return view;
            }
        }
    }

	/**
	 * Shows the snippet of the last clicked item inside the navigate_item layout.
	 */
	public class ItemInfoAdapter implements GoogleMap.InfoWindowAdapter {

		@Override
		public View getInfoWindow(Marker marker) {
			return null;
		}

		@Override
		public View getInfoContents(final Marker marker) {

			LinearLayout sdt = null;
			// Returns null when no item has been clicked yet, so no custom contents are supplied.
			if (selectedItem != null) {

				LayoutInflater inflater = LayoutInflater.from(getActivity());
				sdt = (LinearLayout) inflater.inflate(R.layout.navigate_item, null);
				// The text view is looked up with a resource id from a different R class than the
				// layout's own package.
				TextView view = (TextView) sdt.findViewById(com.fima.glowpadview.R.id.text);
				view.setBackgroundColor(Color.WHITE);
				view.setText(selectedItem.snippet);

			}
			return sdt;

		}
	}
}
