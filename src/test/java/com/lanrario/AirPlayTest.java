package com.lanrario;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belmenix.audio.remote.RemotePlayer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.teleal.cling.support.model.ProtocolInfo;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.item.ImageItem;
import org.teleal.cling.support.model.item.MusicTrack;

@RunWith(RobolectricTestRunner.class)
public class AirPlayTest {

	static final byte[] COVER = { (byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9 };
	final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	volatile byte[] photo;

	@Test
	public void findsPeerPlaysTrackAndShowsPhoto() throws Exception {
		DatagramSocket free = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		System.setProperty("net.mdns.port", String.valueOf(free.getLocalPort()));
		free.close();
		// A group other than mDNS's own, on loopback only.
		System.setProperty("net.mdns.ipv4", "239.255.0.251");
		System.setProperty("airplay.interface", "127.0.0.1");
		final ServerSocket server = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
		new Thread(() -> {
			try {
				while (true) {
					Socket s = server.accept();
					new Thread(() -> talk(s)).start();
				}
			} catch (Exception e) {
			}
		}).start();
		JmDNS peer = JmDNS.create(InetAddress.getByName("127.0.0.1"), "peer");
		peer.registerService(ServiceInfo.create("_airplay._tcp.local.", "Peer", server.getLocalPort(), "model=x"));

		final AirPlayManager manager = new AirPlayManager();
		await(() -> !manager.getDevices().isEmpty());
		AirPlayDevice device = manager.getDevices().get(0);
		assertEquals("Peer", device.getEmail());
		assertEquals(server.getLocalPort(), device.getPort());

		RemotePlayer player = manager.connect(device);
		final int[] progress = new int[2];
		player.addListener(new RemotePlayer.PlayerListener() {
			public void onProgress(int position, int duration) {
				progress[0] = position;
				progress[1] = duration;
			}
			public void onTrackChanged(RemotePlayer.NameProvider track) {}
			public void onSongChanged(Long songId, int queuePosition) {}
			public void onStateChanged(int newState) {}
			public void onError(RemotePlayer.PlayerError error) {}
		});
		// The poll and a command share one socket: send the track just after a poll.
		await(() -> requests.contains("GET /scrub "));
		String base = "http://127.0.0.1:" + server.getLocalPort();
		player.setTrack(new MusicTrack("1", "0", "Song", null, null, null, new Res((ProtocolInfo) null, base + "/song%20one.mp3")));
		await(() -> requests.contains("POST /play Content-Location: " + base + "/song one.mp3\nStart-Position: 0.0\n"));
		await(() -> progress[0] == 12000);
		assertEquals(200000, progress[1]);

		ImageItem image = new ImageItem();
		image.addResource(new Res((ProtocolInfo) null, base + "/cover"));
		player.setAlbumArt(image);
		await(() -> photo != null);
		assertArrayEquals(COVER, photo);
		player.disconnect();
		peer.close();
		server.close();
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
