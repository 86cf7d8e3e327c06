package com.belmenix.dualviewpager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.lanrario.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The pager's demo screen: its first strip gives no pages, yet it opens and both strips follow a page change. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void theDemoOpensAndBothStripsPage() {
		MainActivity demo = Robolectric.buildActivity(MainActivity.class).setup().get();
		DualViewPager dual = (DualViewPager) demo.findViewById(R.id.dualPager);
		dual.setPosition(5);
		shadowOf(Looper.getMainLooper()).idle();
		// the first strip's 10 pages are spread over the second's 20: page 5 of the second shows page 2 of the first
		assertEquals(5, ((ViewPager) demo.findViewById(R.id.text_viewpager)).getCurrentItem());
		assertEquals(2, ((ViewPager) demo.findViewById(R.id.cover_viewpager)).getCurrentItem());
	}
}
