package com.lanrario;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.belmenix.simpleupnpplayer.R;
import com.belmenix.simpleupnpplayer.StartTest;
import com.belmenix.simpleupnpplayer.launcher.HelpActivity;
import com.google.android.gms.maps.model.Marker;
import com.sun.net.httpserver.HttpServer;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.teleal.cling.UpnpService;
import org.teleal.cling.UpnpServiceImpl;
import org.teleal.cling.binding.annotations.AnnotationLocalServiceBinder;
import org.teleal.cling.model.DefaultServiceManager;
import org.teleal.cling.model.meta.DeviceDetails;
import org.teleal.cling.model.meta.DeviceIdentity;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.LocalService;
import org.teleal.cling.model.meta.ManufacturerDetails;
import org.teleal.cling.model.meta.ModelDetails;
import org.teleal.cling.model.types.UDADeviceType;
import org.teleal.cling.model.types.UDN;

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

	private static void await(BooleanSupplier done) throws InterruptedException {
		boolean ok = false;
		for (int i = 0; i < 500 && !(ok = done.getAsBoolean()); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
		assertTrue(ok);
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
		try (DatagramSocket free = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			System.setProperty("upnp.ssdp.port", String.valueOf(free.getLocalPort()));
		}
		System.setProperty("airplay.interface", "127.0.0.1");
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		host = new UpnpServiceImpl();
		host.getRegistry().addDevice(new LocalDevice(new DeviceIdentity(UDN.uniqueSystemIdentifier("Test renderer")),
				new UDADeviceType("MediaRenderer", 1), new DeviceDetails("Test renderer", new ManufacturerDetails("Test", ""), new ModelDetails("Renderer", "", "1", "")),
				null, new LocalService[] { bind(UpnpManagerTest.Transport.class), bind(UpnpManagerTest.Rendering.class) }));

		final HelpActivity home = (HelpActivity) StartTest.launch();
		await(() -> {
			shadowOf(lm).simulateLocation(fix(10, 10));
			return !home.provideDispatcher().getNLocations().isEmpty();
		});
		home.findViewById(R.id.location).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final StoreMapFragment map = (StoreMapFragment) home.getSupportFragmentManager().findFragmentById(R.id.root);
		shadowOf(lm).simulateLocation(fix(10.2, 10.2));
		await(() -> pinAt(map, 10, 10) && pinAt(map, 10.5, 10.5));
	}

	private static LocalService<?> bind(Class<?> implementation) {
		LocalService service = new AnnotationLocalServiceBinder().read(implementation);
		service.setManager(new DefaultServiceManager(service, implementation));
		return service;
	}
}
