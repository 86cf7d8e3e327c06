package com.lanrario;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belmenix.simpleupnpplayer.StartTest;
import com.belmenix.simpleupnpplayer.service.NServiceUpnp;
import com.belmenix.simpleupnpplayer.simpleplayer.PlayerScreensTest;
import com.belmenix.upnp.mediaserver.mediastore.NImageItem;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.teleal.cling.support.model.ProtocolInfo;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.item.ImageItem;
import org.teleal.cling.support.model.item.MusicTrack;
import org.teleal.cling.support.model.item.Photo;

/** An AirPlay peer on loopback (mDNS settings in the pom), found over mDNS, chosen through UpnpManager as renderer; it records what the player sends. */
@RunWith(RobolectricTestRunner.class)
public class AirPlayTest {

	static final byte[] COVER = { (byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9 };
	final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	volatile byte[] photo;
	private final Properties settings = (Properties) System.getProperties().clone();
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private ServerSocket server;
	private JmDNS peer;
	private UpnpManager manager;

	@After
	public void restore() throws Exception {
		if (manager != null)
			manager.destroy(RuntimeEnvironment.getApplication());
		StartTest.stopService();
		if (peer != null)
			peer.close();
		if (server != null)
			server.close();
		System.setProperties(settings);
	}

	/** Starts the peer and chooses it as renderer; returns its address. */
	private String choosePeer() throws Exception {
		PlayerScreensTest.loopback();
		server = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try {
				while (true) {
					Socket s = server.accept();
					new Thread(() -> talk(s)).start();
				}
			} catch (Exception e) {
			}
		}).start();
		peer = JmDNS.create(InetAddress.getLoopbackAddress(), "peer");
		peer.registerService(ServiceInfo.create("_airplay._tcp.local.", "Peer " + server.getLocalPort(), server.getLocalPort(), "model=x"));

		PlayerScreensTest.startServices();
		manager = new UpnpManager(RuntimeEnvironment.getApplication(), NServiceUpnp.class, () -> {});
		DeviceInfo chosen = UpnpManagerTest.select(manager, renderer -> renderer instanceof AirPlayDevice && ((AirPlayDevice) renderer).getPort() == server.getLocalPort());
		assertEquals("Peer " + server.getLocalPort(), chosen.getName());
		return "http://127.0.0.1:" + server.getLocalPort();
	}

	@Test
	public void aPeerChosenAsRendererPlaysTheTrackAndShowsThePhoto() throws Exception {
		String base = choosePeer();
		manager.getAudioController().playTracks(new LinkedList<MusicTrack>(List.of(LocalPlaybackTest.track("Song", base + "/song%20one.mp3"))));
		await(() -> requests.contains("POST /play Content-Location: " + base + "/song one.mp3\nStart-Position: 0.0\n"));
		ImageItem image = new Photo();
		image.addResource(new Res((ProtocolInfo) null, base + "/cover"));
		manager.getAudioController().showImage(image);
		await(() -> photo != null);
		assertArrayEquals(COVER, photo);
		await(() -> requests.contains("GET /scrub "));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes as a phone does: a file that is no picture gives no bitmap
	public void aPictureThatWontDecodeIsNotSentAndThePeerStillPlays() throws Exception {
		String base = choosePeer();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the photo job runs here, so a crash in it shows here
		File notAPicture = folder.newFile("note.jpg");
		Files.write(notAPicture.toPath(), "not a picture".getBytes());
		NImageItem image = new NImageItem(RuntimeEnvironment.getApplication(), "7", "0", "Note", new Res((ProtocolInfo) null, base + "/note.jpg"));
		image.setLocalPath(notAPicture.getPath());
		manager.getAudioController().showImage(image);
		manager.getAudioController().playTracks(new LinkedList<MusicTrack>(List.of(LocalPlaybackTest.track("Song", base + "/song.mp3"))));
		await(() -> requests.contains("POST /play Content-Location: " + base + "/song.mp3\nStart-Position: 0.0\n"));
		assertNull(photo);
	}

	private void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200 && !condition.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(requests.toString(), condition.call());
	}

	private void talk(Socket socket) {
		try {
			InputStream in = new BufferedInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			for (String line; (line = readLine(in)) != null;) {
				if (line.isEmpty())
					continue;
				int length = 0;
				for (String h; !(h = readLine(in)).isEmpty();)
					if (h.toLowerCase().startsWith("content-length:"))
						length = Integer.parseInt(h.substring(15).trim());
				byte[] body = new byte[length];
				new DataInputStream(in).readFully(body);
				String[] r = line.split(" ");
				if (r[1].equals("/photo"))
					photo = body;
				requests.add(r[0] + " " + r[1] + " " + new String(body, "UTF-8"));
				boolean scrub = r[0].equals("GET") && r[1].equals("/scrub");
				byte[] reply = r[1].equals("/cover") ? COVER : scrub ? "duration: 200.5\nposition: 12.7\n".getBytes("UTF-8") : new byte[0];
				out.write(("HTTP/1.1 200 OK\r\nContent-Type: " + (scrub ? "text/parameters" : "application/octet-stream")
						+ "\r\nContent-Length: " + reply.length + "\r\n\r\n").getBytes("UTF-8"));
				out.write(reply);
				out.flush();
			}
		} catch (Exception e) {
		}
	}

	private static String readLine(InputStream in) throws Exception {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int c; (c = in.read()) != '\n';) {
			if (c == -1)
				return null;
			if (c != '\r')
				line.write(c);
		}
		return line.toString("UTF-8");
	}
}
