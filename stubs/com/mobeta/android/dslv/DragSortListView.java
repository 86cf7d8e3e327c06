package com.mobeta.android.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * Stand-in for the drag-sort list library (com.mobeta.android.dslv) this project imports: a ListView
 * where a long-pressed row is dragged to a new place (g), a row dragged sideways past half its width
 * is removed (l), and a drag near the top or bottom edge scrolls the list at the speed c gives.
 */
public class DragSortListView extends ListView {
	/** Drop: the row at from was let go at to. */
	public interface g {
		void a(int from, int to);
	}

	/** Remove: the row at position was dragged off. */
	public interface l {
		void a(int position);
	}

	/** Scroll speed in pixels per millisecond for w (0 to 1, how deep into the edge) and t (ms since the last step). */
	public interface c {
		float a(float w, long t);
	}

	private g drop;
	private l remove;
	private c profile;
	private final int slop;
	private float downX, downY;
	private long lastTime;
	private int from = INVALID_POSITION;
	private View row;
	private boolean dragging, removing;
	private final Runnable startDrag = new Runnable() {
		@Override
		public void run() {
			if (row != null && !removing) {
				dragging = true;
				row.setAlpha(0.7f);
			}
		}
	};

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		slop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void a(g listener) {
		drop = listener;
	}

	public void a(l listener) {
		remove = listener;
	}

	public void a(c scrollProfile) {
		profile = scrollProfile;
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
		float dx = ev.getX() - downX, dy = ev.getY() - downY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			lastTime = ev.getEventTime();
			from = pointToPosition((int) downX, (int) downY);
			row = from == INVALID_POSITION ? null : getChildAt(from - getFirstVisiblePosition());
			dragging = removing = false;
			if (row != null && drop != null) {
				postDelayed(startDrag, ViewConfiguration.getLongPressTimeout());
			}
			return false;
		case MotionEvent.ACTION_MOVE:
			if (dragging) {
				row.setTranslationY(dy);
				scrollAtEdge(ev);
				return true;
			}
			if (Math.abs(dx) > slop || Math.abs(dy) > slop) {
				removeCallbacks(startDrag);
			}
			if (row != null && remove != null && (removing || (Math.abs(dx) > slop && Math.abs(dx) > Math.abs(dy)))) {
				removing = true;
				row.setTranslationX(dx);
				return true;
			}
			return false;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(startDrag);
			if (row == null || !(dragging || removing)) {
				return false;
			}
			row.setTranslationX(0);
			row.setTranslationY(0);
			row.setAlpha(1f);
			if (dragging) {
				int to = pointToPosition(getWidth() / 2, (int) ev.getY());
				if (to == INVALID_POSITION) {
					to = ev.getY() < 0 ? getFirstVisiblePosition() : getLastVisiblePosition();
				}
				drop.a(from, to);
			} else if (Math.abs(dx) > row.getWidth() / 2) {
				remove.a(from);
			}
			dragging = removing = false;
			return true;
		}
		return false;
	}

	private void scrollAtEdge(MotionEvent ev) {
		long t = ev.getEventTime() - lastTime;
		lastTime = ev.getEventTime();
		float edge = getHeight() / 4f, y = ev.getY();
		if (profile == null || edge <= 0 || (y > edge && y < getHeight() - edge)) {
			return;
		}
		float w = Math.min(1f, (y < edge ? edge - y : y - (getHeight() - edge)) / edge);
		int by = (int) (profile.a(w, t) * t);
		scrollListBy(y < edge ? -by : by);
	}
}
