package com.lanrario;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.belmenix.simpleupnpplayer.service.NServiceUpnp;
import com.belmenix.simpleupnpplayer.simpleplayer.PlayerScreensTest;

import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.teleal.cling.UpnpService;
import org.teleal.cling.support.model.item.MusicTrack;

/** The screens' way to a renderer: UpnpManager binds the service, lists renderers, selects one and plays on it. */
@RunWith(RobolectricTestRunner.class)
public class UpnpManagerTest {

	private final Properties settings = (Properties) System.getProperties().clone();
	private UpnpService host;

	@After
	public void stop() throws Exception {
		PlayerScreensTest.shutdown(host);
		System.setProperties(settings);
	}

	/** Waits for the manager to list a renderer that matches, then selects it. */
	static DeviceInfo select(UpnpManager manager, Predicate<DeviceInfo> match) throws InterruptedException {
		final DeviceInfo[] chosen = new DeviceInfo[1];
		manager.getListeners().addRendererListListener(renderers -> {
			for (DeviceInfo renderer : renderers)
				if (match.test(renderer)) chosen[0] = renderer;
		});
		PlayerScreensTest.await(() -> chosen[0] != null);
		manager.getListeners().selectDevice(chosen[0], false);
		return chosen[0];
	}

	@Test
	public void aRendererChosenThroughTheManagerReceivesTheTrackAndPlay() throws Exception {
		host = PlayerScreensTest.startRenderer();
		PlayerScreensTest.startServices();
		Application app = RuntimeEnvironment.getApplication();
		final UpnpManager manager = new UpnpManager(app, NServiceUpnp.class, () -> {});
		DeviceInfo chosen = select(manager, renderer -> "Test renderer".equals(renderer.getName()));
		assertEquals(chosen, manager.getListeners().getCurrentDevice());

		String url = "http://127.0.0.1:8080/one.mp3";
		manager.getAudioController().playTracks(new LinkedList<MusicTrack>(List.of(LocalPlaybackTest.track("One", url))));
		assertEquals("SetAVTransportURI " + url, PlayerScreensTest.next());
		assertEquals("Play", PlayerScreensTest.next());
		manager.destroy(app);
	}
}
