package com.belmenix.upnp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.ListView;

import com.lanrario.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** "Open with" for a video the phone's renderer was sent: other players are offered, this app (which views video too) is not. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

	@Test
	public void theListOffersOtherAppsThatViewTheTypeButNotThisOne() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ComponentName other = new ComponentName("org.example.videos", "org.example.videos.Play");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(other);
		IntentFilter views = new IntentFilter(Intent.ACTION_VIEW);
		views.addCategory(Intent.CATEGORY_DEFAULT);
		views.addDataType("video/*");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(other, views);

		String video = "http://127.0.0.1:8080/video/1/clip.mp4";
		ShareActivity.start(app, video, "video/*", true);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		ShareActivity dialog = Robolectric.buildActivity(ShareActivity.class, started).setup().get();
		ListView list = (ListView) dialog.findViewById(R.id.list);
		assertEquals(1, list.getAdapter().getCount());

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent chosen = shadowOf(dialog).getNextStartedActivity();
		assertEquals(other, chosen.getComponent());
		assertEquals(Uri.parse(video), chosen.getData());
		assertTrue(dialog.isFinishing());
	}
}
