/*
 * Provides a RelativeLayout bar that shows the current song number against the queue size, using
 * the text view it finds after inflation.
 */
package com.belmenix.upnpcomp.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrario.R2;

public class PlaylistBar extends RelativeLayout {
	TextView songCountView;

	public PlaylistBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PlaylistBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PlaylistBar(Context context) {
		super(context);
	}
	
	/**
	 * Writes the pair as "current/total", for example setCounts(3, 10) shows "3/10". The text view
	 * is assigned in onFinishInflate, so that must have run first.
	 */
	public void setCounts(int currentSong, int counts){
		songCountView.setText(currentSong+"/"+ counts);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		songCountView = (TextView) findViewById(R2.Id.song_count_plbar);
	}
}
