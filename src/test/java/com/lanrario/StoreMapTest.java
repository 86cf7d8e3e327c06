package com.lanrario;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.belmenix.simpleupnpplayer.R;
import com.belmenix.simpleupnpplayer.StartTest;
import com.belmenix.simpleupnpplayer.launcher.HelpActivity;
import com.belmenix.simpleupnpplayer.simpleplayer.PlayerScreensTest;
import com.google.android.gms.maps.model.Marker;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.teleal.cling.UpnpService;

/** Where a renderer was found, the home screen's locations card shows it on the map, beside the music stores the places search finds nearby. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h4000dp")
public class StoreMapTest {

	private final Properties settings = (Properties) System.getProperties().clone();
	private UpnpService host;
	private HttpServer places;

	@After
	public void stop() {
		StartTest.stopService();
		if (host != null) host.shutdown();
		if (places != null) places.stop(0);
		System.setProperties(settings);
	}

	private static Location fix(double lat, double lng) {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	private static boolean pinAt(StoreMapFragment map, double lat, double lng) {
		for (Marker marker : map.getMap().getMarkers())
			if (Math.abs(marker.getPosition().latitude - lat) < 1e-6 && Math.abs(marker.getPosition().longitude - lng) < 1e-6)
				return true;
		return false;
	}

	@Test
	public void theLocationsCardShowsAPinWhereTheRendererWasFound() throws Exception {
		places = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		places.createContext("/", exchange -> {
			byte[] body = "{\"results\":[{\"name\":\"Vinyl\",\"vicinity\":\"Main St\",\"geometry\":{\"location\":{\"lat\":10.5,\"lng\":10.5}}}]}".getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		places.start();
		System.setProperty("places.search", "http://127.0.0.1:" + places.getAddress().getPort() + "/?");
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		host = PlayerScreensTest.startRenderer();

		final HelpActivity home = (HelpActivity) StartTest.launch();
		PlayerScreensTest.await(() -> {
			shadowOf(lm).simulateLocation(fix(10, 10));
			return !home.provideDispatcher().getNLocations().isEmpty();
		});
		home.findViewById(R.id.location).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final StoreMapFragment map = (StoreMapFragment) home.getSupportFragmentManager().findFragmentById(R.id.root);
		shadowOf(lm).simulateLocation(fix(10.2, 10.2));
		PlayerScreensTest.await(() -> pinAt(map, 10, 10) && pinAt(map, 10.5, 10.5));
	}
}
