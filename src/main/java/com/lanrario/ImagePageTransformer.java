package com.lanrario;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Fades and shrinks the image page that is leaving, as the next one slides in.
 */
public class ImagePageTransformer implements ViewPager.PageTransformer {

	@Override
	public void transformPage(View page, float position) {
		float offset = Math.min(1f, Math.abs(position));
		page.setAlpha(1f - offset);
		page.setScaleX(1f - offset / 4);
		page.setScaleY(1f - offset / 4);
	}
}
