package com.belmenix.upnpsample.ui.text;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lanrario.TypefaceCache;

/**
 * A TextView in the app's font (assets/fonts); the third argument is the style to apply.
 */
public class FontTextView extends TextView {

	public FontTextView(Context context, AttributeSet attrs, int style) {
		super(context, attrs, 0, style);
		setTypeface(TypefaceCache.loadTypeface(context, "DejaVuSans-ExtraLight.ttf"));
	}
}
