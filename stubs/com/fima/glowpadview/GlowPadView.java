package com.fima.glowpadview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the glow pad library (com.fima.glowpadview) this project imports: a handle in the middle
 * that is dragged onto one of the targets placed around a ring (counterclockwise from the right, in
 * the order of the drawable array given by the layout attribute targetDrawables).
 */
public class GlowPadView extends View {
	public interface OnTriggerListener {
		void onGrabbed(View v, int handle);
		void onReleased(View v, int handle);
		void onTrigger(View v, int target);
		void onGrabbedStateChange(View v, int handle);
		void onFinishFinalAnimation();
	}

	private OnTriggerListener listener;
	private int[] targets = new int[0];
	private final Drawable[] drawables;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean grabbed;
	private float handleX, handleY;

	public GlowPadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		int attr = getResources().getIdentifier("targetDrawables", "attr", context.getPackageName());
		if (attr != 0) {
			TypedArray a = context.obtainStyledAttributes(attrs, new int[] { attr });
			int arrayId = a.getResourceId(0, 0);
			a.recycle();
			if (arrayId != 0) {
				TypedArray array = getResources().obtainTypedArray(arrayId);
				targets = new int[array.length()];
				for (int i = 0; i < targets.length; i++) {
					targets[i] = array.getResourceId(i, 0);
				}
				array.recycle();
			}
		}
		drawables = new Drawable[targets.length];
		for (int i = 0; i < targets.length; i++) {
			drawables[i] = targets[i] == 0 ? null : context.getDrawable(targets[i]);
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
	}

	public void setOnTriggerListener(OnTriggerListener listener) {
		this.listener = listener;
	}

	public int getResourceIdForTarget(int index) {
		return index >= 0 && index < targets.length ? targets[index] : 0;
	}

	private float radius() {
		return Math.min(getWidth(), getHeight()) * 0.4f;
	}

	private float angle(int i) {
		return (float) (2 * Math.PI * i / targets.length);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f, r = radius(), s = r / 4;
		canvas.drawCircle(cx, cy, r, paint);
		for (int i = 0; i < drawables.length; i++) {
			if (drawables[i] != null) {
				float x = cx + r * (float) Math.cos(angle(i)), y = cy - r * (float) Math.sin(angle(i));
				drawables[i].setBounds((int) (x - s), (int) (y - s), (int) (x + s), (int) (y + s));
				drawables[i].draw(canvas);
			}
		}
		canvas.drawCircle(grabbed ? handleX : cx, grabbed ? handleY : cy, s, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f, r = radius();
		handleX = ev.getX();
		handleY = ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (Math.hypot(handleX - cx, handleY - cy) > r / 4 || listener == null) {
				return false;
			}
			grabbed = true;
			listener.onGrabbed(this, 0);
			listener.onGrabbedStateChange(this, 1);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!grabbed) {
				return false;
			}
			grabbed = false;
			int hit = -1;
			for (int i = 0; ev.getActionMasked() == MotionEvent.ACTION_UP && i < targets.length; i++) {
				float x = cx + r * (float) Math.cos(angle(i)), y = cy - r * (float) Math.sin(angle(i));
				if (targets[i] != 0 && Math.hypot(handleX - x, handleY - y) < r / 3) {
					hit = i;
				}
			}
			listener.onReleased(this, 0);
			if (hit >= 0) {
				listener.onTrigger(this, hit);
			}
			listener.onGrabbedStateChange(this, 0);
			listener.onFinishFinalAnimation();
			break;
		}
		invalidate();
		return grabbed || ev.getActionMasked() == MotionEvent.ACTION_UP;
	}
}
