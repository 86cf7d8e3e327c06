package com.lanrario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.MediaStore;

import com.belmenix.audio.AudioService;
import com.belmenix.simpleupnpplayer.StartTest;
import com.belmenix.simpleupnpplayer.service.NServiceUpnp;
import com.belmenix.simpleupnpplayer.simpleplayer.PlayerScreensTest;
import com.belmenix.upnp.UpnpUtilities;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.util.DataSource;
import org.teleal.cling.UpnpServiceImpl;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UDAServiceId;
import org.teleal.cling.support.avtransport.callback.Play;
import org.teleal.cling.support.avtransport.callback.SetAVTransportURI;
import org.teleal.cling.support.contentdirectory.DIDLParser;
import org.teleal.cling.support.contentdirectory.callback.Browse;
import org.teleal.cling.support.model.BrowseFlag;
import org.teleal.cling.support.model.DIDLContent;

/** The phone's own media server (pro only) and renderer, seen from a control point on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class PhoneMediaServerTest {

	private final Properties settings = (Properties) System.getProperties().clone();
	private NServiceUpnp service;
	private UpnpServiceImpl client;
	private AudioBinder player;

	@Before
	public void start() throws Exception {
		PlayerScreensTest.loopback();
		Application app = RuntimeEnvironment.getApplication();
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setInetAddress(InetAddress.getLoopbackAddress());
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		UpnpUtilities.getNetworkManager().refreshIp();
		File song = File.createTempFile("song", ".mp3");
		song.deleteOnExit();
		Files.write(song.toPath(), "0123456789".getBytes());
		Robolectric.buildContentProvider(MediaStoreLoaderTest.Media.class).create(MediaStore.AUTHORITY);
		ContentValues track = new ContentValues();
		track.put(MediaStore.Audio.Media.DATA, song.getPath());
		track.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
		track.put(MediaStore.Audio.Media.SIZE, song.length());
		app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, track);
		service = PlayerScreensTest.startServices();
		player = (AudioBinder) StartTest.bind(AudioService.class);
		client = new UpnpServiceImpl();
	}

	@After
	public void stop() throws Exception {
		LocalPlaybackTest.awaitPlaybackThreads();
		service.onStartCommand(new Intent("com.belmenix.upnp.action.WIFI_DISCONNECTED"), 0, 2);
		StartTest.stopService();
		client.shutdown();
		System.setProperties(settings);
		StoreBillingService.owned.clear();
		ProductCatalogTest.queryInventory();
	}

	private Service<?, ?> service(String deviceType, String serviceId) throws InterruptedException {
		client.getControlPoint().search();
		Supplier<Device<?, ?, ?>> found = () -> client.getRegistry().getDevices().stream()
				.filter(device -> device.getType().getType().equals(deviceType)).findFirst().orElse(null);
		PlayerScreensTest.await(() -> found.get() != null);
		return found.get().findService(new UDAServiceId(serviceId));
	}

	@Test
	public void theServerOpensOnlyForProThenItsTrackIsBrowsedAndFetchedWithARange() throws Exception {
		Intent enable = new Intent("com.belmenix.upnp.internal.action.ACTION_MEDIA_SERVER_ENABLE");
		service.onStartCommand(enable, 0, 1);
		assertFalse(service.isMediaServerRegistered());

		StoreBillingService.owned.add("tosster_pro_normal");
		ProductCatalogTest.queryInventory();
		service.onStartCommand(enable, 0, 1);
		assertTrue(service.isMediaServerRegistered());

		final String[] url = new String[1];
		client.getControlPoint().execute(new Browse(service("MediaServer", "ContentDirectory"), "tracks", BrowseFlag.DIRECT_CHILDREN, "*", 0, 10L) {
			public void received(ActionInvocation<?> invocation, DIDLContent didl) {
				url[0] = didl.getItems().get(0).getResources().get(0).getValue();
			}
			public void updateStatus(Status status) {}
			public void failure(ActionInvocation<?> invocation, UpnpResponse operation, String defaultMsg) {}
		}).get(10, TimeUnit.SECONDS);
		assertNotNull(url[0]);

		HttpURLConnection connection = (HttpURLConnection) new URL(url[0]).openConnection();
		connection.setRequestProperty("Range", "bytes=2-5");
		assertEquals(206, connection.getResponseCode());
		assertEquals("bytes 2-5/10", connection.getHeaderField("Content-Range"));
		assertEquals("2345", new String(connection.getInputStream().readAllBytes()));
	}

	@Test
	public void anAudioUrlSetOnThePhonesRendererPlaysOnTheLocalPlayer() throws Exception {
		String url = "http://127.0.0.1:1/song.mp3";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(180000, 0));
		DIDLContent didl = new DIDLContent();
		didl.addItem(LocalPlaybackTest.track("Song", url));
		Service<?, ?> transport = service("MediaRenderer", "AVTransport");
		client.getControlPoint().execute(new SetAVTransportURI(transport, url, new DIDLParser().generate(didl)) {
			public void failure(ActionInvocation<?> invocation, UpnpResponse operation, String defaultMsg) {}
		}).get(10, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		client.getControlPoint().execute(new Play(transport) {
			public void failure(ActionInvocation<?> invocation, UpnpResponse operation, String defaultMsg) {}
		}).get(10, TimeUnit.SECONDS);
		PlayerScreensTest.await(() -> player.isPlaying() && url.equals(TrackRepository.getInstance().getItem(player.getCurrentTrackId()).getPath()));
	}
}
