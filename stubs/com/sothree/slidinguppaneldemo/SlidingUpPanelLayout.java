package com.sothree.slidinguppaneldemo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Stand-in for the sliding panel library (com.sothree.slidinguppaneldemo) this project imports: the
 * first child fills the layout, the second is a panel showing its top b(int) pixels at the bottom;
 * dragging or tapping the drag view a(View) slides it up (expanded, e()) and down (c()).
 */
public class SlidingUpPanelLayout extends ViewGroup {
	private int panelHeight;
	private View dragView;
	private float offset;
	private boolean expanded, dragging;
	private float downY, downOffset;
	private final int slop;

	public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		slop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void b(int height) {
		panelHeight = height;
		requestLayout();
	}

	public void a(View view) {
		dragView = view;
	}

	public boolean e() {
		return expanded;
	}

	public void c() {
		slideTo(false);
	}

	private void slideTo(boolean expand) {
		expanded = expand;
		offset = expand ? 1f : 0f;
		requestLayout();
	}

	private int range() {
		return getChildCount() < 2 ? 0 : Math.max(0, getChildAt(1).getMeasuredHeight() - panelHeight);
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		int w = MeasureSpec.getSize(widthSpec), h = MeasureSpec.getSize(heightSpec);
		setMeasuredDimension(w, h);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int ch = i == 0 ? h - panelHeight : h;
			int mode = i == 1 && child.getLayoutParams().height == LayoutParams.WRAP_CONTENT ? MeasureSpec.AT_MOST : MeasureSpec.EXACTLY;
			child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(Math.max(0, ch), mode));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int h = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int top = i == 0 ? 0 : h - panelHeight - (int) (offset * range());
			child.layout(0, top, r - l, top + child.getMeasuredHeight());
		}
	}

	private boolean onDragView(MotionEvent ev) {
		if (dragView == null || getChildCount() < 2) {
			return false;
		}
		int[] me = new int[2], v = new int[2];
		getLocationInWindow(me);
		dragView.getLocationInWindow(v);
		float x = ev.getX() + me[0] - v[0], y = ev.getY() + me[1] - v[1];
		return x >= 0 && y >= 0 && x < dragView.getWidth() && y < dragView.getHeight();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			dragging = false;
			downY = ev.getY();
			downOffset = offset;
			return false;
		}
		return ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getY() - downY) > slop && onDragView(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			downOffset = offset;
			return onDragView(ev);
		case MotionEvent.ACTION_MOVE:
			dragging = dragging || Math.abs(ev.getY() - downY) > slop;
			if (dragging && range() > 0) {
				offset = Math.max(0f, Math.min(1f, downOffset + (downY - ev.getY()) / range()));
				requestLayout();
			}
			return true;
		case MotionEvent.ACTION_UP:
			slideTo(dragging ? offset > 0.5f : !expanded);
			dragging = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			slideTo(expanded);
			return true;
		}
		return false;
	}
}
