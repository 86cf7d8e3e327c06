package com.google.maps.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the Maps utility library (ui.IconGenerator): draws its content view, with the text
 * put into the view's first TextView, over its background into a bitmap.
 */
public class IconGenerator {
	private View content;
	private Drawable background = new ColorDrawable(Color.WHITE);

	public IconGenerator(Context context) {
		TextView text = new TextView(context);
		text.setTextColor(Color.BLACK);
		text.setPadding(12, 6, 12, 6);
		content = text;
	}

	public void setContentView(View view) {
		if (view.getLayoutParams() == null)
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		content = view;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public Bitmap makeIcon(CharSequence text) {
		TextView t = firstText(content);
		if (t != null)
			t.setText(text);
		int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		content.measure(unspecified, unspecified);
		int w = Math.max(1, content.getMeasuredWidth()), h = Math.max(1, content.getMeasuredHeight());
		content.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		if (background != null) {
			background.setBounds(0, 0, w, h);
			background.draw(canvas);
		}
		content.draw(canvas);
		return bitmap;
	}

	private static TextView firstText(View v) {
		if (v instanceof TextView)
			return (TextView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = firstText(((ViewGroup) v).getChildAt(i));
				if (t != null)
					return t;
			}
		return null;
	}
}
