package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * Stand-in for the swipe list library (com.fortysevendeg.swipelistview) this project imports: a ListView
 * whose rows follow a horizontal drag and are dismissed when let go past half the row's width.
 */
public class SwipeListView extends ListView {
	private SwipeListViewListener listener;
	private final int slop;
	private float downX, downY;
	private int position = INVALID_POSITION;
	private View row;
	private boolean swiping;

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		slop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void a(SwipeListViewListener listener) {
		this.listener = listener;
	}

	/** Whether a long press on a row is taken by the list. */
	public void a(boolean longPress) {
		setLongClickable(longPress);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return track(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return track(ev) || super.onTouchEvent(ev);
	}

	private boolean track(MotionEvent ev) {
		float dx = ev.getX() - downX;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			position = pointToPosition((int) downX, (int) downY);
			row = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
			swiping = false;
			return false;
		case MotionEvent.ACTION_MOVE:
			if (row == null || listener == null) {
				return false;
			}
			if (!swiping) {
				int mode = listener.onChangeSwipeMode(position);
				if (mode == 0 || (mode == 2 && dx < 0) || (mode == 3 && dx > 0)
						|| Math.abs(dx) <= slop || Math.abs(dx) <= Math.abs(ev.getY() - downY)) {
					return false;
				}
				swiping = true;
				listener.onStartOpen(position, 0, dx > 0);
			}
			row.setTranslationX(dx);
			listener.onMove(position, dx);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!swiping) {
				if (row != null && listener != null && ev.getActionMasked() == MotionEvent.ACTION_UP
						&& Math.abs(dx) <= slop) {
					listener.onClickFrontView(position);
				}
				return false;
			}
			swiping = false;
			row.setTranslationX(0);
			if (Math.abs(dx) > row.getWidth() / 2) {
				listener.onOpened(position, dx > 0);
				listener.onDismiss(new int[] { position });
			} else {
				listener.onStartClose(position, dx > 0);
				listener.onClosed(position, dx > 0);
			}
			return true;
		}
		return false;
	}
}
