package com.belmenix.simpleupnpplayer.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A square thumbnail taking an equal share of its row.
 */
public class ThumbView extends ImageView {

	public ThumbView(Context context) {
		super(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
		params.setMargins(1, 0, 1, 0);
		setLayoutParams(params);
		setScaleType(ScaleType.CENTER_CROP);
	}

	public void setThumbnail(Bitmap bitmap) {
		setImageBitmap(bitmap);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
	}
}
