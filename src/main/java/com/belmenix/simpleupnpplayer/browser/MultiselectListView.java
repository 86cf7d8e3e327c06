/*
 * Lets the user check list rows by touching or dragging in a strip at the left edge,
 * check_handler_width pixels wide, while touches elsewhere scroll and click as usual.
 * onInterceptTouchEvent notes a down inside the strip and sets the target state to the opposite of
 * the touched row's current checked state. onTouchEvent then applies that target on up, and on
 * vertical drags to each row the finger passes. Checked state is read and written through a
 * ListFragment.Selectable adapter, found either directly or wrapped in a HeaderViewListAdapter,
 * and only TrackItemView rows are changed.
 */
package com.belmenix.simpleupnpplayer.browser;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.belmenix.simpleupnpplayer.R;

public class MultiselectListView extends ListView {    
    
    /**
     * Tracks one gesture's offsets from the down point. dragging latches true once either offset
     * passes 10 pixels, and the origin then moves to that point, so later deltas are measured from
     * where the drag began.
     */
    public class TouchTracker {
        public boolean pressed;
        public boolean released;
        public boolean moved;
        public float deltaY = 0;
        public float deltaX = 0;        
        public float downY = 0;
        public float downX = 0;
        public float lastY = 0;
        public float lastX = 0;
        public boolean dragging = false;
        
        public void track(MotionEvent e) {
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                pressed = true;
                downY = e.getY();
                downX = e.getX();
            } else if (e.getAction() == MotionEvent.ACTION_UP 
                    || e.getAction() == MotionEvent.ACTION_CANCEL
                    || e.getAction() == MotionEvent.ACTION_OUTSIDE) {
                pressed = false;
                moved = false;
                released = true;
            } else {
                deltaY = e.getY() - downY;
                deltaX = e.getX() - downX;
                
                // For example, a down at y=100 and a move to y=112 gives a delta of 12 > 10, so
                // dragging starts and downY becomes 112. Deltas of either sign count by size.
                if (dragging == false && (Math.abs(deltaY) > 10 || Math.abs(deltaX) > 10)) {
                    downY = e.getY();
                    downX = e.getX();
                    dragging = true;
                }
                moved = true;
            }
        }
        
        /**
         * Only the latest deltas are compared, so a diagonal move with equal offsets counts as
         * vertical.
         */
        public boolean isHorizontalDrag() {
            return Math.abs(deltaX) > Math.abs(deltaY);
        }
    }
    
    private TouchTracker tracker = new TouchTracker();
    private int checkHandlerWidth = 0;
    /**
     * Target state applied to every row touched in the current strip gesture. It starts as true
     * until a down in the strip over a row sets it.
     */
    private boolean checked = true;
    /**
     * Set by a down inside the strip and cleared on up, cancel or outside, so a drag that wanders
     * out of the strip keeps checking rows.
     */
    private boolean handleTouched = false;

    public MultiselectListView(Context context) {
        super(context);
        checkHandlerWidth = getContext().getResources().getDimensionPixelSize(R.dimen.check_handler_width);
        checked = true;
        handleTouched = false;
    }    
    
    public MultiselectListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        checkHandlerWidth = getContext().getResources().getDimensionPixelSize(R.dimen.check_handler_width);
        checked = true;
        handleTouched = false;
    }
    
    public MultiselectListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        checkHandlerWidth = getContext().getResources().getDimensionPixelSize(R.dimen.check_handler_width);
        checked = true;
        handleTouched = false;
    }
       
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A new tracker is created on every call, so onTouchEvent only sees motion tracked since
        // the most recent intercept call.
        tracker = new TouchTracker();
        
        if (ev.getAction() == MotionEvent.ACTION_DOWN && ev.getX() < checkHandlerWidth) {
            
            handleTouched = true;            
            
            // Subtracting the header count turns a list position into an adapter index.
            // pointToPosition returns INVALID_POSITION (-1) when no row is under the point, and
            // headers also give a negative result, so both skip the lookup below.
            int idx = this.pointToPosition((int)ev.getX(), (int)ev.getY()) - getHeaderViewsCount();
            
            if (idx >= 0) {
                
                if (this.getAdapter() instanceof ListFragment.Selectable<?>) {
                    // For example, touching a row that is already checked sets checked to false,
                    // so the whole gesture unchecks rows.
                    checked = !(((ListFragment.Selectable<?>)this.getAdapter()).isChecked(idx));
                } else if (this.getAdapter() instanceof HeaderViewListAdapter) {
                    HeaderViewListAdapter hva = (HeaderViewListAdapter)this.getAdapter();                            
                    if (hva.getWrappedAdapter() instanceof ListFragment.Selectable<?>) {                                
                        checked = !(((ListFragment.Selectable<?>) hva.getWrappedAdapter()).isChecked(idx));                        
                    }
                }
                
              
            }
            
            tracker.track(ev);
            // Strip downs still go to ListView's own interception. This method never forces
            // interception itself.
            return super.onInterceptTouchEvent(ev);
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent e) {    
        
        tracker.track(e);
        
        // An up inside the strip applies the target state to the row under the finger and is
        // consumed, so no item click fires. An up outside the strip that follows a strip down is
        // consumed as well.
        if (e.getAction() == MotionEvent.ACTION_UP) {
            if (e.getX() < checkHandlerWidth) {
                
                int idx = this.pointToPosition((int)e.getX(), (int)e.getY()) - getHeaderViewsCount();
                if (idx >= 0) {                                
                    updateItemChecked(idx);
                }
                
                handleTouched = false;
                return true;
            } 
            
            if (handleTouched) {                
                handleTouched = false;
                return true;
            }
        } else if (e.getAction() == MotionEvent.ACTION_CANCEL || e.getAction() == MotionEvent.ACTION_OUTSIDE) {
            handleTouched = false;            
        }
        
        // A move counts if it is inside the strip but more than 2 pixels from the edge, or
        // anywhere once a strip gesture has started. Such moves are always consumed so the list
        // does not scroll, and rows change only during a vertical drag past the tracker's
        // threshold.
        if (e.getAction() == MotionEvent.ACTION_MOVE && ((e.getX() < checkHandlerWidth && e.getX() > 2) || handleTouched)) {
            
            int idx = this.pointToPosition((int)e.getX(), (int)e.getY()) - getHeaderViewsCount();
                        
            if (idx >= 0 && tracker.isHorizontalDrag() == false && tracker.dragging) {
                updateItemChecked(idx);
            }
            return true;
        } else if (e.getAction() == MotionEvent.ACTION_DOWN) {
            // Consuming a down inside the strip keeps the rest of the gesture coming to this view.
            if (e.getX() < checkHandlerWidth) {
                return true;
            } 
        } else {
            return super.onTouchEvent(e);
        }
        
        return super.onTouchEvent(e);
    }
    
    private void updateItemChecked(int idx) {
        
        // Converts an adapter index into an index among the visible children. For example, with 1
        // header and first visible position 11, index 12 gives 12 - (11 - 1) = 2, the third child
        // on screen.
        int idx2 = idx - (this.getFirstVisiblePosition() - this.getHeaderViewsCount());      
        if (0 <= idx2 && idx2 < this.getChildCount()) {
            
            View view = this.getChildAt(idx2);
                        
            ListFragment.Selectable<?> cba = null;
            if (this.getAdapter() instanceof ListFragment.Selectable<?>) {
                cba = (ListFragment.Selectable<?>) this.getAdapter();
            } else if (this.getAdapter() instanceof HeaderViewListAdapter) {
                HeaderViewListAdapter hva = (HeaderViewListAdapter)this.getAdapter();                            
                if (hva.getWrappedAdapter() instanceof ListFragment.Selectable<?>) {
                    cba = (ListFragment.Selectable<?>) hva.getWrappedAdapter();
                }
            }
            
            if (view instanceof TrackItemView && cba != null) {
                boolean isChecked = cba.isChecked(idx);                            
                // A row already in the target state is left alone, so repeated moves over the same
                // row do nothing.
                if (isChecked != checked){
                    TrackItemView tiv = (TrackItemView)view;
                    // check sync
                    if (tiv.getPosition() == idx) { 
                        tiv.setSelectedWithAnimation(checked);
                        cba.setChecked(idx, checked);
                    }
                }
            }
        } else {
            Log.w("n7.MultiselectListView","Unable to get view for desired position, because it's not being displayed on screen.");
        }            
        
    }

}
