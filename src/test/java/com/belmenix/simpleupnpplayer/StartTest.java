package com.belmenix.simpleupnpplayer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belmenix.simpleupnpplayer.service.NServiceUpnp;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The program's start: the Application from the manifest, then the launcher activity; prints its texts and saves a screenshot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
	private static NServiceUpnp service;

	/** Runs the app's UPnP service as Android does for a binding, then starts the MAIN/LAUNCHER activity. */
	public static Activity launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		service = Robolectric.setupService(NServiceUpnp.class);
		Intent bind = new Intent(app, NServiceUpnp.class);
		shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(), service.onBind(bind));
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
		main.setClassName(app, launcher.activityInfo.name);
		Activity activity = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	public static void stopService() {
		if (service != null)
			service.onDestroy();
		service = null;
	}

	public static List<String> texts(View view, List<String> out) {
		if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), out);
		return out;
	}

	@Test
	public void showsTheHomeScreen() throws Exception {
		Activity activity = launch();
		View root = activity.getWindow().getDecorView();
		List<String> texts = texts(root, new ArrayList<String>());
		System.out.println("Screen texts: " + texts);
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		Properties build = new Properties();
		build.load(StartTest.class.getClassLoader().getResourceAsStream("com/android/tools/test_config.properties"));
		File png = new File(new File(build.getProperty("android_resource_apk")).getParentFile(), "start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png);
		assertTrue(texts.contains(activity.getString(R.string.browse_servers)));
	}

	@After
	public void stop() {
		stopService();
	}
}
