/*
 * Provides a RelativeLayout bar that, once inflated, looks up its album-name and track-count text
 * views and then hides itself. Its three constructors only forward to the platform constructors.
 */
package com.belmenix.upnpcomp.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrario.R2;

public class MediaInfoBar extends RelativeLayout {
	private TextView albumNameView;
	private TextView trackCountView;

	public MediaInfoBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MediaInfoBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MediaInfoBar(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		albumNameView = (TextView) findViewById(R2.Id.album_name);
		trackCountView = (TextView) findViewById(R2.Id.track_count);
		
		// INVISIBLE hides the bar but keeps its space in the layout, unlike GONE.
		setVisibility(View.INVISIBLE);
	}

}
