package com.lanrario;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.belmenix.audio.remote.RemotePlayer;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.teleal.cling.support.model.ProtocolInfo;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.item.MusicTrack;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ChromecastRemotePlayerTest {

	@After
	public void switchCastOff() {
		System.clearProperty("cast.standin");
	}

	@Test
	public void playsTrackOnCastDeviceAndReadsStatusBack() throws Exception {
		System.setProperty("cast.standin", "true");
		Context context = RuntimeEnvironment.getApplication();
		ChromecastManager manager = new ChromecastManager(context);
		RemotePlayer player = manager.connect(context, manager.getChromecastRoutes().getFirst());
		String url = "http://127.0.0.1:8192/track/7.mp3";
		// Sent before the receiver runs, so it waits for the launch.
		player.setTrack(new MusicTrack("7", "0", "Song", "Artist", "Album", "Artist",
				new Res(new ProtocolInfo("http-get:*:audio/mpeg:*"), url)));
		shadowOf(Looper.getMainLooper()).idle();
		player.seekTo(30000);
		player.setVolume(0.5f);
		player.pause();
		shadowOf(Looper.getMainLooper()).idle();

		Field field = ChromecastRemotePlayer.class.getDeclaredField("mediaPlayer");
		field.setAccessible(true);
		MediaStatus status = ((RemoteMediaPlayer) field.get(player)).getMediaStatus();
		assertEquals(url, status.getMediaInfo().getContentId());
		assertEquals(MediaStatus.PLAYER_STATE_PAUSED, status.getPlayerState());
		assertEquals(30000, status.getStreamPosition());
		assertEquals(30000, player.getElapsedMs());
		assertEquals(50, player.getVolume());
		player.disconnect();
	}
}
