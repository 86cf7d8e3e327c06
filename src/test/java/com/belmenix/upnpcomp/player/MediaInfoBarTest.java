package com.belmenix.upnpcomp.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;
import android.view.View;

import com.lanrario.R2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MediaInfoBarTest {

	@Test
	public void inflatesFromPinnedLayoutAndHidesItself() {
		View bar = LayoutInflater.from(RuntimeEnvironment.getApplication())
				.inflate(R2.Layout.media_info_bar, null);
		assertEquals(MediaInfoBar.class, bar.getClass());
		assertNotNull(bar.findViewById(R2.Id.album_name));
		assertNotNull(bar.findViewById(R2.Id.track_count));
		assertEquals(View.INVISIBLE, bar.getVisibility());
	}
}
