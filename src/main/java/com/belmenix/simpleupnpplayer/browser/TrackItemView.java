package com.belmenix.simpleupnpplayer.browser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belmenix.simpleupnpplayer.R;

/**
 * Track row: number, title and time, a strip on the left that shows the check, and a more button.
 */
public class TrackItemView extends FrameLayout {
	private View selectView;
	private View moreButton;
	private TextView indexView;
	private TextView titleView;
	private TextView timeView;
	private int position;
	private OnMoreClickListener moreClickListener;

	public interface OnMoreClickListener {
		public void onMoreClick(View button);
	}

	public TrackItemView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.track_item, this);
		selectView = findViewById(R.id.select_view);
		indexView = (TextView) findViewById(R.id.track_position);
		titleView = (TextView) findViewById(R.id.title);
		timeView = (TextView) findViewById(R.id.time);
		moreButton = findViewById(R.id.more_button);
		moreButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (moreClickListener != null) {
					moreClickListener.onMoreClick(v);
				}
			}
		});
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getPosition() {
		return position;
	}

	public void setDisplayIndex(int index) {
		indexView.setText(index + ".");
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setTime(String time) {
		timeView.setText(time);
	}

	public void setMoreButtonVisible(boolean visible) {
		moreButton.setVisibility(visible ? VISIBLE : GONE);
	}

	public void setOnMoreClickListener(OnMoreClickListener listener) {
		moreClickListener = listener;
	}

	public void setSelectedNoAnimation(boolean selected) {
		setSelected(selected);
		selectView.setBackgroundColor(selected ? getResources().getColor(R.color.aquamarine) : 0);
	}

	public void setSelectedWithAnimation(boolean selected) {
		setSelectedNoAnimation(selected);
		selectView.startAnimation(AnimationUtils.loadAnimation(getContext(), selected ? R.anim.sliding_panel_in : R.anim.sliding_panel_out));
	}
}
