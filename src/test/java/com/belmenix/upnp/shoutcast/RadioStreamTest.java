package com.belmenix.upnp.shoutcast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** A station on 127.0.0.1 played as the code's intent describes (casturl, NAME): its audio reaches the player through the relay. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RadioStreamTest.SocketDescriptor.class)
public class RadioStreamTest {

	/** The JVM gives no descriptor of a socket; the platform's reads from one are met by a FIFO fed from it. */
	@Implements(ParcelFileDescriptor.class)
	public static class SocketDescriptor {
		@Implementation
		protected static ParcelFileDescriptor fromSocket(Socket socket) throws Exception {
			File fifo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "relay" + socket.getLocalPort());
			new ProcessBuilder("mkfifo", fifo.getPath()).start().waitFor();
			new Thread(() -> {
				try (OutputStream out = new FileOutputStream(fifo)) {
					socket.getInputStream().transferTo(out);
				} catch (IOException e) {
				}
			}).start();
			return ParcelFileDescriptor.open(fifo, ParcelFileDescriptor.MODE_READ_ONLY);
		}
	}

	private static final byte[] AUDIO = "0123456789abcdef".getBytes();

	@Test
	public void theStationsAudioReachesThePlayerWithoutItsMetadata() throws Exception {
		ServerSocket station = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		Thread stationThread = new Thread(() -> {
			try (Socket s = station.accept()) {
				s.getInputStream().read(new byte[4096]);
				OutputStream out = s.getOutputStream();
				out.write("HTTP/1.0 200 OK\r\nicy-metaint: 16\r\nContent-Type: audio/mpeg\r\n\r\n".getBytes());
				byte[] meta = Arrays.copyOf("StreamTitle='Ann - One';".getBytes(), 32);
				for (int i = 0; i < 1000; i++) {
					out.write(AUDIO);
					out.write(i == 0 ? 2 : 0);
					if (i == 0) out.write(meta);
					out.flush();
					Thread.sleep(5);
				}
			} catch (Exception e) {
			}
		});
		stationThread.setDaemon(true);
		stationThread.start();

		final byte[] heard = new byte[64];
		final String proxy = "http://127.0.0.1:8088/";
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			if (!source.equals(DataSource.toDataSource(proxy)))
				return null;
			try (InputStream in = new URL(proxy).openStream()) {
				new DataInputStream(in).readFully(heard);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return new ShadowMediaPlayer.MediaInfo(3600000, 0);
		});
		Context app = RuntimeEnvironment.getApplication();
		final List<String> events = new ArrayList<String>();
		app.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				events.add(intent.getSerializableExtra("eventType") + " " + intent.getStringExtra("name") + " " + intent.getStringExtra("meta"));
			}
		}, new IntentFilter("Shoutcast.Event"));

		assertTrue(app.getPackageManager().getServiceInfo(new ComponentName(app, AudioService.class), 0).exported); // its starter is another app
		ServiceController<AudioService> radio = Robolectric.buildService(AudioService.class,
				new Intent(app, AudioService.class).putExtra("casturl", "http://127.0.0.1:" + station.getLocalPort() + "/").putExtra("NAME", "Test FM"));
		radio.create();
		for (int i = 0; i < 100; i++) {
			try (Socket proxyUp = new Socket(InetAddress.getLoopbackAddress(), 8088)) {
				break;
			} catch (Exception e) {
				Thread.sleep(20);
			}
		}
		radio.startCommand(0, 1);
		for (int i = 0; i < 300 && events.size() < 2; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		radio.destroy();
		station.close();

		for (int i = 0; i < heard.length; i += AUDIO.length)
			assertArrayEquals(AUDIO, Arrays.copyOfRange(heard, i, i + AUDIO.length));
		assertEquals("[METADATA_CHANDGED Test FM Ann - One, PREPARED null null]", events.toString());
	}
}
