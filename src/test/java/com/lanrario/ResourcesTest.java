package com.lanrario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	private static final String TYPES = " Anim=anim Color2=color Dimen=dimen Drawable2=drawable Id=id Layout=layout"
			+ " DrawableIds=drawable LayoutIds=layout StringIds=string StyleIds=style ViewIds=id ";

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void holdersKeepTheNumbersOfGeneratedR() throws Exception {
		int shared = 0;
		for (Class<?> holder : new Class<?>[] { R2.class, ResourceIds.class }) {
			for (Class<?> c : holder.getClasses()) {
				int at = TYPES.indexOf(" " + c.getSimpleName() + "=") + c.getSimpleName().length() + 2;
				String type = TYPES.substring(at, TYPES.indexOf(' ', at));
				for (Field f : c.getFields()) {
					int value;
					try {
						value = Class.forName("com.belmenix.simpleupnpplayer.R$" + type).getField(f.getName()).getInt(null);
					} catch (NoSuchFieldException e) {
						continue;
					}
					assertEquals(f.getName(), value, f.getInt(null));
					assertEquals(value, Class.forName("com.lanrario.R$" + type).getField(f.getName()).getInt(null));
					assertEquals(type + "/" + f.getName(), context.getResources().getResourceName(value).split(":")[1]);
					shared++;
				}
			}
		}
		assertTrue(shared > 117);
		assertEquals("Shuffle on", context.getString(ResourceIds.StringIds.shuffle_on));
	}

	@Test
	public void everyLayoutInflates() throws Exception {
		List<String> failed = new ArrayList<String>();
		for (Field f : R.layout.class.getFields()) {
			try {
				LayoutInflater.from(context).inflate(f.getInt(null), new FrameLayout(context), false);
			} catch (RuntimeException e) {
				failed.add(f.getName() + ": " + e);
			}
		}
		assertEquals(new ArrayList<String>(), failed);
	}
}
