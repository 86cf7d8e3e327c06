/*
 * Keeps a cover pager and a text pager in step, driven by one touch panel. The panel copies each
 * single-finger event to the text pager always, and to the cover pager only when the data source
 * says the cover may move in the drag's direction. The text pager's scroll callbacks set the
 * shared forwardToCover flag and currentPosition that the touch listener reads. Its idle callback
 * moves the cover to the page the source maps the current text page to. touchLocked is shared by
 * all three listeners, and setDataSource must run before any touch or position call because those
 * paths call the source.
 */
package com.belmenix.dualviewpager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanrario.DebugLog;
import com.lanrario.FragmentCallbacks;
import com.lanrario.R;

import java.util.LinkedList;

/**
 * Two view pagers, a cover pager above a text pager, moved together by touches on one shared panel.
 */
@SuppressLint({"Recycle", "NewApi"})
public class DualViewPager extends RelativeLayout {

    // Upper pager; it moves only through copied touch events, scrollTo snaps and the
    // setCurrentItem calls made in this class.
    private ViewPager coverPager;
    // Lower pager; it gets every forwarded single-finger event, and its page index drives the
    // cover through pageSource.getCoverPosition.
    private ViewPager textPager;
    // Only entry for user gestures; readAttributes sets its height to the image height plus the
    // text height.
    private RelativeLayout touchPanel;
    // Supplies both adapters, the cover index for each text page, and whether the cover may move
    // backward or forward from a page; null until setDataSource.
    private FragmentCallbacks pageSource;
    private FragmentPagerAdapter textAdapter;
    private FragmentPagerAdapter coverAdapter;
    // Optional; told of every touch the panel sees, before the interaction check, so it fires even
    // for touches that are then declined.
    private TouchListener touchListener;
    // Whether the cover gets copied events when it can move in one direction only. The text
    // pager's scroll callbacks write it, every scroll state change sets it true, and the touch
    // listener reads it.
    private boolean forwardToCover;

    // Set from styleable index 2 in readAttributes; stays false when the view is built without
    // attributes.
    private boolean coverFixed = false;

    Pair<Boolean, Boolean> pageEnabled = new Pair<>(true, true);

    private LinkedList<OnChangedItemListener> itemChangeListeners = new LinkedList<>();
    // Reset to 0 each time the cover pager starts being dragged.
    float scrollOffset = 0;
    // Cover page index last chosen by setPosition or setPositionDelayed.
    int coverPosition = 0;

    // Text page used to ask the source whether the cover may move. setPosition and
    // setPositionDelayed update it, and so do scroll callbacks whenever the reported position
    // equals the text pager's current item.
    private int currentPosition = 0;
    // When true, the touch listener's general forwarding block copies nothing to either pager.
    // ACTION_UP after a drag sets it. Either pager going idle, a tap, or an ACTION_DOWN while the
    // text pager rests exactly on a page clears it.
    boolean touchLocked = false;

    // Used from code: builds the same pagers and listeners as the other constructors but reads no
    // attributes, so sizes come from the inflated layout.
    public DualViewPager(Context context) {
        super(context);
        //Inflating container layout with custom viewpager ( two separate viewpagers in fact )
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dual_view_pager, null);
        coverPager = (ViewPager) contentView.findViewById(R.id.cover_viewpager);
        textPager = (ViewPager) contentView.findViewById(R.id.text_viewpager);
        touchPanel = (RelativeLayout) contentView.findViewById(R.id.touch_panel);

        // Listeners are attached only when all three views were found in the inflated layout.
        if (coverPager != null && textPager != null && touchPanel != null) {
            // The cover pager's own callbacks only reset scrollOffset and release touchLocked; the
            // decisions about following a drag stay with the text pager.
            coverPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {

                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                    // A drag on the cover has just started.
                    if (state == ViewPager.SCROLL_STATE_DRAGGING) {

                        scrollOffset = 0;
                    }
                    if (state == ViewPager.SCROLL_STATE_IDLE) {

                        // Once the cover settles, later gestures may be forwarded again.
                        touchLocked = false;
                    }

                }
            });
            // Text pager callbacks decide, while a drag is in progress, whether the cover should
            // follow it.
            textPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // Passes every page selection of the text pager on to the source.
                    pageSource.onPageSelected(position);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    // Nothing is decided until setDataSource has stored a source.
                    if (pageSource != null) {


                        DebugLog.logDebug("n7.DualViewPager",
                                "page" + textPager.getCurrentItem() + " pos: " + position + " - posOffset: " + positionOffset + " realPos: " + textPager.getCurrentItem() + " pxoff: " + positionOffsetPixels);

                        // Both checks use currentPosition, the resting page, not the page the drag
                        // heads to. When both directions are allowed the flag is left as it is,
                        // because the touch listener then copies to the cover whatever the flag
                        // holds.
                        if (pageSource.canCoverScrollBackward(currentPosition) || pageSource.canCoverScrollForward(currentPosition)) {

                            // The cover can move forward only. ViewPager reports position as the
                            // page at the left edge, so a value below the current item means a
                            // backward drag. Example: current item 3 dragged right reports
                            // position 2 with an offset such as 0.4.
                            if (!pageSource.canCoverScrollBackward(currentPosition)){
                                if(position < textPager.getCurrentItem()) {

                                    // Stop copying, then pin the cover back to the exact x of its
                                    // current page, undoing partial movement already copied.
                                    // Example: width 720 and cover item 2 give x 1440.
                                    forwardToCover = false;

                                    int width = coverPager.getWidth();

                                    Log.d("n7.DualViewPager", "CurrentItem: " + coverPager.getCurrentItem());

                                    coverPager.scrollTo(width * coverPager.getCurrentItem(), 0);

                                }
                                else {

                                    DebugLog.logDebug("n7.DualViewPager", "top scrollable");

                                    // A forward drag, or resting on the current page: the cover
                                    // may follow.
                                    forwardToCover = true;
                                }
                            }
                            else if (!pageSource.canCoverScrollForward(currentPosition)) {

                                // The cover can move backward only. currentTextItem holds the text
                                // pager's current item index. A positive offset at
                                // that position means the drag heads to the next page, which the
                                // cover cannot follow.
                                int currentTextItem = textPager.getCurrentItem();
                                if (position == currentTextItem && positionOffset > 0.0) {

                                    forwardToCover = false;

                                    int width = coverPager.getWidth();

                                    Log.d("n7.DualViewPager", "CurrentItem: " + coverPager.getCurrentItem());

                                    coverPager.scrollTo(width * coverPager.getCurrentItem(), 0);
                                }
                                else if (position == currentTextItem && positionOffset == 0.0) {

                                    // Resting exactly on the current page: no direction yet, so
                                    // copying stays off but the cover is not moved.
                                    forwardToCover = false;

                                    int width = coverPager.getWidth();

                                }
                                else {

                                    DebugLog.logDebug("n7.DualViewPager", "top scrollable");
                                    // Position below the current item: a backward drag, which this
                                    // cover may follow.
                                    forwardToCover = true;
                                }
                            }

                        }
                        else {
                            // Neither direction allowed; in this case the touch listener copies
                            // nothing to the cover anyway.
                            forwardToCover = false;
                        }
                        // currentPosition follows only when the reported left page is the current
                        // item. During a backward drag from 3, position 2 leaves it at 3 until the
                        // pager settles on the new page with offset 0.
                        if (textPager.getCurrentItem() == position) {
                            currentPosition = textPager.getCurrentItem();
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                    // Any state change, including the start of a new drag, re-enables copying
                    // until the next onPageScrolled call decides otherwise.
                    forwardToCover = true;
                    if (state == ViewPager.SCROLL_STATE_IDLE) {

                        touchLocked = false;

                        // When the text pager settles, the cover is moved smoothly to the source's
                        // page for the text page, correcting drift from partly copied gestures.
                        // Example: if the source maps text page 2 to cover page 0 and the cover
                        // already shows 0, nothing moves.
                        int page = pageSource.getCoverPosition(textPager.getCurrentItem());

                        if (coverPager.getCurrentItem() != page) {

                            DebugLog.logDebug("n7.DualViewPager", "Set position: " + page);
                            coverPager.setCurrentItem(page, true);
                        }

                    }
                }
            });
            // Every user gesture enters here; the listener keeps its own per-gesture state in the
            // two fields below.
            touchPanel.setOnTouchListener(new OnTouchListener() {

                // False after a copy to the cover threw; forwarding then stops until the next
                // ACTION_DOWN.
                private boolean touchActive = true;
                // Action of the previous event, used to tell a tap (DOWN directly followed by UP)
                // from a drag.
                private int lastAction = 0;

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (touchListener != null) {

                        touchListener.onUserTouch();
                    }

                    // An interaction state of 0 declines the touch; returning false leaves the
                    // event unclaimed by this listener.
                    if (pageSource.getInteractionState() == 0) {

                        return false;
                    }
                    // Multi-touch events are neither consumed nor copied to either pager.
                    if (event.getPointerCount() > 1) {

                        return false;
                    }
                    else {

                        // ACTION_MASK strips the pointer index bits so only the action kind is
                        // compared.
                        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {

                            touchActive = true;

                            // scrollX divisible by the width means the text pager rests on a page,
                            // e.g. width 720 and scrollX 1440. Only then does a new touch release
                            // a lock left by the previous drag, so touches during a settling
                            // scroll are not copied.
                            if (textPager.getScrollX() % textPager.getWidth() == 0) {

                                touchLocked = false;
                            }
                        }
                        else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP && touchActive) {

                            // A tap clears the lock. After any movement the lock is set, so this
                            // UP, copied just below, is not copied again by the general forwarding
                            // block.
                            if ((lastAction & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {

                                touchLocked = false;
                            }
                            else {

                                touchLocked = true;
                            }

                            try {
                                // The UP reaches the cover only if the scroll callbacks last
                                // allowed it, and always reaches the text pager, so both end their
                                // drags.
                                if (forwardToCover) {

                                    dispatchCopy(coverPager, event);
                                }
                                dispatchCopy(textPager, event);
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Aligns the cover with the text pager's page at once rather than
                            // waiting for the idle callback. Example: a fling landing on text page
                            // 5 moves the cover to getCoverPosition(5) when it differs.
                            int newPosition = pageSource.getCoverPosition(textPager.getCurrentItem());

                            if (coverPager.getCurrentItem() != newPosition) {

                                DebugLog.logDebug("n7.DualViewPager", "Set position: " + newPosition);
                                coverPager.setCurrentItem(newPosition, true);
                            }

                        }
                        // Stored after the UP check, so that check still sees the action before
                        // this one.
                        lastAction = event.getAction();

                        // The block below handles every event that passed the checks, DOWN and
                        // MOVE included.
                        if (touchActive) {

                            if (!touchLocked) {

                                // Cover free both ways: it receives every event whatever
                                // forwardToCover holds.
                                if (pageSource.canCoverScrollBackward(currentPosition) && pageSource.canCoverScrollForward(currentPosition)) {

                                    try {
                                        dispatchCopy(coverPager, event);
                                    }
                                    catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                                else if (pageSource.canCoverScrollForward(currentPosition) || pageSource.canCoverScrollBackward(currentPosition)) {
                                    // Forward-only cover: copy only while the scroll callbacks
                                    // still allow it.
                                    if (!pageSource.canCoverScrollBackward(currentPosition)){

                                        if (forwardToCover) {

                                            try {
                                                dispatchCopy(coverPager, event);
                                            }
                                            catch (Exception e) {
                                                // If the copy to the cover throws, the rest of this
                                                // gesture is dropped and both pagers snap back to
                                                // their current pages. Both snaps use the cover's
                                                // width; e.g. width 720 with text item 4 puts the
                                                // text pager at x 2880.
                                                e.printStackTrace();
                                                touchActive = false;
                                                int width = coverPager.getWidth();
                                                coverPager.scrollTo(coverPager.getCurrentItem() * width, 0);
                                                textPager.scrollTo(textPager.getCurrentItem() * width, 0);
                                            }
                                        }
                                    }
                                    else if (pageSource.canCoverScrollForward(currentPosition)!=true) {
                                        if (forwardToCover) {

                                            try {
                                                dispatchCopy(coverPager, event);
                                            }
                                            catch (Exception e) {
                                                e.printStackTrace();
                                                touchActive = false;
                                                int width = coverPager.getWidth();
                                                coverPager.scrollTo(coverPager.getCurrentItem() * width, 0);
                                                textPager.scrollTo(textPager.getCurrentItem() * width, 0);
                                            }
                                        }
                                    }

                                }
                                // The text pager gets every forwarded event, even when the cover
                                // got none.
                                try {
                                    dispatchCopy(textPager, event);
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }

                        // Consuming each single-finger event, DOWN included, keeps the rest of the
                        // gesture coming to this panel.
                        return true;
                    }
                }
            });
        }
        // The tree was inflated without a parent, so it gets match-parent params here to fill this
        // layout.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(contentView);
        contentView.setLayoutParams(layoutParams);
        // Bound to the looper of the thread that builds the view; setPositionDelayed posts to it.
        handler = new Handler();
    }

    // Used by layout inflation: repeats the first constructor's setup, then applies the XML
    // attributes.
    public DualViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        //Inflating container layout with custom viewpager ( two separate viewpagers in fact )
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dual_view_pager, null);
        coverPager = (ViewPager) contentView.findViewById(R.id.cover_viewpager);
        textPager = (ViewPager) contentView.findViewById(R.id.text_viewpager);
        touchPanel = (RelativeLayout) contentView.findViewById(R.id.touch_panel);

        if (coverPager != null && textPager != null && touchPanel != null) {
            coverPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {

                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                    if (state == ViewPager.SCROLL_STATE_DRAGGING) {

                        scrollOffset = 0;
                    }
                    if (state == ViewPager.SCROLL_STATE_IDLE) {

                        touchLocked = false;
                    }

                }
            });
            textPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    pageSource.onPageSelected(position);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    if (pageSource != null) {


                        DebugLog.logDebug("n7.DualViewPager",
                                "page" + textPager.getCurrentItem() + " pos: " + position + " - posOffset: " + positionOffset + " realPos: " + textPager.getCurrentItem() + " pxoff: " + positionOffsetPixels);

                        if (pageSource.canCoverScrollBackward(currentPosition) || pageSource.canCoverScrollForward(currentPosition)) {

                            if (!pageSource.canCoverScrollBackward(currentPosition)){
                                if(position < textPager.getCurrentItem()) {

                                    forwardToCover = false;

                                    int width = coverPager.getWidth();

                                    Log.d("n7.DualViewPager", "CurrentItem: " + coverPager.getCurrentItem());

                                    coverPager.scrollTo(width * coverPager.getCurrentItem(), 0);

                                }
                                else {

                                    DebugLog.logDebug("n7.DualViewPager", "top scrollable");

                                    forwardToCover = true;
                                }
                            }
                            else if (!pageSource.canCoverScrollForward(currentPosition)) {

                                int currentTextItem = textPager.getCurrentItem();
                                // A positive offset at the current item is a forward drag, which a
                                // backward-only cover cannot follow.
                                if (position == currentTextItem && positionOffset > 0.0) {

                                    forwardToCover = false;

                                    int width = coverPager.getWidth();

                                    Log.d("n7.DualViewPager", "CurrentItem: " + coverPager.getCurrentItem());

                                    coverPager.scrollTo(width * coverPager.getCurrentItem(), 0);
                                }
                                else if (position == currentTextItem && positionOffset == 0.0) {

                                    forwardToCover = false;

                                    int width = coverPager.getWidth();

                                }
                                else {

                                    DebugLog.logDebug("n7.DualViewPager", "top scrollable");
                                    forwardToCover = true;
                                }
                            }

                        }
                        else {
                            forwardToCover = false;
                        }
                        if (textPager.getCurrentItem() == position) {
                            currentPosition = textPager.getCurrentItem();
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                    forwardToCover = true;
                    if (state == ViewPager.SCROLL_STATE_IDLE) {

                        touchLocked = false;

                        int page = pageSource.getCoverPosition(textPager.getCurrentItem());

                        if (coverPager.getCurrentItem() != page) {

                            DebugLog.logDebug("n7.DualViewPager", "Set position: " + page);
                            coverPager.setCurrentItem(page, true);
                        }

                    }
                }
            });
            touchPanel.setOnTouchListener(new OnTouchListener() {

                private boolean touchActive = true;
                private int lastAction = 0;

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (touchListener != null) {

                        touchListener.onUserTouch();
                    }

                    if (pageSource.getInteractionState() == 0) {

                        return false;
                    }
                    if (event.getPointerCount() > 1) {

                        return false;
                    }
                    else {

                        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {

                            touchActive = true;

                            // Same rest-on-a-page test as in the first constructor: only then may
                            // a new touch release the lock.
                            if (textPager.getScrollX() % textPager.getWidth() == 0) {

                                touchLocked = false;
                            }
                        }
                        else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP && touchActive) {

                            if ((lastAction & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {

                                touchLocked = false;
                            }
                            else {

                                touchLocked = true;
                            }

                            try {
                                if (forwardToCover) {

                                    dispatchCopy(coverPager, event);
                                }
                                dispatchCopy(textPager, event);
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }

                            int newPosition = pageSource.getCoverPosition(textPager.getCurrentItem());

                            if (coverPager.getCurrentItem() != newPosition) {

                                DebugLog.logDebug("n7.DualViewPager", "Set position: " + newPosition);
                                coverPager.setCurrentItem(newPosition, true);
                            }

                        }
                        lastAction = event.getAction();

                        if (touchActive) {

                            if (!touchLocked) {

                                if (pageSource.canCoverScrollBackward(currentPosition) && pageSource.canCoverScrollForward(currentPosition)) {

                                    try {
                                        dispatchCopy(coverPager, event);
                                    }
                                    catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                                else if (pageSource.canCoverScrollForward(currentPosition) || pageSource.canCoverScrollBackward(currentPosition)) {
                                    if (!pageSource.canCoverScrollBackward(currentPosition)){

                                        if (forwardToCover) {

                                            try {
                                                dispatchCopy(coverPager, event);
                                            }
                                            catch (Exception e) {
                                                e.printStackTrace();
                                                touchActive = false;
                                                int width = coverPager.getWidth();
                                                coverPager.scrollTo(coverPager.getCurrentItem() * width, 0);
                                                textPager.scrollTo(textPager.getCurrentItem() * width, 0);
                                            }
                                        }
                                    }
                                    else if (pageSource.canCoverScrollForward(currentPosition)!=true) {
                                        if (forwardToCover) {

                                            try {
                                                dispatchCopy(coverPager, event);
                                            }
                                            catch (Exception e) {
                                                e.printStackTrace();
                                                touchActive = false;
                                                int width = coverPager.getWidth();
                                                coverPager.scrollTo(coverPager.getCurrentItem() * width, 0);
                                                textPager.scrollTo(textPager.getCurrentItem() * width, 0);
                                            }
                                        }
                                    }

                                }
                                try {
                                    dispatchCopy(textPager, event);
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }

                        return true;
                    }
                }
            });
        }
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(contentView);
        contentView.setLayoutParams(layoutParams);
        handler = new Handler();

        // Must run after the views are found and added, since it resizes textPager and touchPanel
        // and pads coverPager.
        readAttributes(attrs, context, 0);
    }

    // Like the two-argument constructor, with defStyle also passed to the superclass and used as
    // the default style when reading attributes.
    public DualViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        //Inflating container layout with custom viewpager ( two separate viewpagers in fact )
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dual_view_pager, null);
        coverPager = (ViewPager) contentView.findViewById(R.id.cover_viewpager);
        textPager = (ViewPager) contentView.findViewById(R.id.text_viewpager);
        touchPanel = (RelativeLayout) contentView.findViewById(R.id.touch_panel);

        if (coverPager != null && textPager != null && touchPanel != null) {
            coverPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {

                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                    if (state == ViewPager.SCROLL_STATE_DRAGGING) {

                        scrollOffset = 0;
                    }
                    if (state == ViewPager.SCROLL_STATE_IDLE) {

                        touchLocked = false;
                    }

                }
            });
            textPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    pageSource.onPageSelected(position);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    if (pageSource != null) {


                        DebugLog.logDebug("n7.DualViewPager",
                                "page" + textPager.getCurrentItem() + " pos: " + position + " - posOffset: " + positionOffset + " realPos: " + textPager.getCurrentItem() + " pxoff: " + positionOffsetPixels);

                        if (pageSource.canCoverScrollBackward(currentPosition) || pageSource.canCoverScrollForward(currentPosition)) {

                            if (!pageSource.canCoverScrollBackward(currentPosition)){
                                if(position < textPager.getCurrentItem()) {

                                    forwardToCover = false;

                                    int width = coverPager.getWidth();

                                    Log.d("n7.DualViewPager", "CurrentItem: " + coverPager.getCurrentItem());

                                    coverPager.scrollTo(width * coverPager.getCurrentItem(), 0);

                                }
                                else {

                                    DebugLog.logDebug("n7.DualViewPager", "top scrollable");

                                    forwardToCover = true;
                                }
                            }
                            else if (!pageSource.canCoverScrollForward(currentPosition)) {

                                int currentTextItem = textPager.getCurrentItem();
                                if (position == currentTextItem && positionOffset > 0.0) {

                                    forwardToCover = false;

                                    int width = coverPager.getWidth();

                                    Log.d("n7.DualViewPager", "CurrentItem: " + coverPager.getCurrentItem());

                                    coverPager.scrollTo(width * coverPager.getCurrentItem(), 0);
                                }
                                else if (position == currentTextItem && positionOffset == 0.0) {

                                    forwardToCover = false;

                                    int width = coverPager.getWidth();

                                }
                                else {

                                    DebugLog.logDebug("n7.DualViewPager", "top scrollable");
                                    forwardToCover = true;
                                }
                            }

                        }
                        else {
                            forwardToCover = false;
                        }
                        if (textPager.getCurrentItem() == position) {
                            currentPosition = textPager.getCurrentItem();
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                    forwardToCover = true;
                    if (state == ViewPager.SCROLL_STATE_IDLE) {

                        touchLocked = false;

                        // Same idle alignment as above: the cover follows the source's mapping of
                        // the settled text page.
                        int page = pageSource.getCoverPosition(textPager.getCurrentItem());

                        if (coverPager.getCurrentItem() != page) {

                            DebugLog.logDebug("n7.DualViewPager", "Set position: " + page);
                            coverPager.setCurrentItem(page, true);
                        }

                    }
                }
            });
            touchPanel.setOnTouchListener(new OnTouchListener() {

                private boolean touchActive = true;
                private int lastAction = 0;

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (touchListener != null) {

                        touchListener.onUserTouch();
                    }

                    if (pageSource.getInteractionState() == 0) {

                        return false;
                    }
                    if (event.getPointerCount() > 1) {

                        return false;
                    }
                    else {

                        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {

                            touchActive = true;

                            if (textPager.getScrollX() % textPager.getWidth() == 0) {

                                touchLocked = false;
                            }
                        }
                        else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP && touchActive) {

                            if ((lastAction & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {

                                touchLocked = false;
                            }
                            else {

                                touchLocked = true;
                            }

                            try {
                                if (forwardToCover) {

                                    dispatchCopy(coverPager, event);
                                }
                                dispatchCopy(textPager, event);
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }

                            int newPosition = pageSource.getCoverPosition(textPager.getCurrentItem());

                            if (coverPager.getCurrentItem() != newPosition) {

                                DebugLog.logDebug("n7.DualViewPager", "Set position: " + newPosition);
                                coverPager.setCurrentItem(newPosition, true);
                            }

                        }
                        lastAction = event.getAction();

                        if (touchActive) {

                            if (!touchLocked) {

                                if (pageSource.canCoverScrollBackward(currentPosition) && pageSource.canCoverScrollForward(currentPosition)) {

                                    try {
                                        dispatchCopy(coverPager, event);
                                    }
                                    catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                                else if (pageSource.canCoverScrollForward(currentPosition) || pageSource.canCoverScrollBackward(currentPosition)) {
                                    if (!pageSource.canCoverScrollBackward(currentPosition)){

                                        if (forwardToCover) {

                                            try {
                                                dispatchCopy(coverPager, event);
                                            }
                                            catch (Exception e) {
                                                e.printStackTrace();
                                                touchActive = false;
                                                int width = coverPager.getWidth();
                                                coverPager.scrollTo(coverPager.getCurrentItem() * width, 0);
                                                textPager.scrollTo(textPager.getCurrentItem() * width, 0);
                                            }
                                        }
                                    }
                                    else if (pageSource.canCoverScrollForward(currentPosition)!=true) {
                                        if (forwardToCover) {

                                            try {
                                                dispatchCopy(coverPager, event);
                                            }
                                            catch (Exception e) {
                                                e.printStackTrace();
                                                touchActive = false;
                                                int width = coverPager.getWidth();
                                                coverPager.scrollTo(coverPager.getCurrentItem() * width, 0);
                                                textPager.scrollTo(textPager.getCurrentItem() * width, 0);
                                            }
                                        }
                                    }

                                }
                                try {
                                    dispatchCopy(textPager, event);
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }

                        return true;
                    }
                }
            });
        }
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(contentView);
        contentView.setLayoutParams(layoutParams);
        handler = new Handler();

        // defStyle supplies values the XML leaves unset.
        readAttributes(attrs, context, defStyle);
    }

    // Reads four values by styleable index; when neither the XML nor the style sets them, both
    // sizes default to 100 px and both flags to false.
    private void readAttributes(AttributeSet attrs, Context context, int defStyle) {

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DualViewPager, defStyle, 0);

        // Index 0 goes to imageSize and index 1 to elementHeight, both converted to whole pixels.
        int imageSize = a.getDimensionPixelSize(0, 100);

        int elementHeight = a.getDimensionPixelSize(1, 100);

        boolean overlayCover = a.getBoolean(3, false);

        coverFixed = a.getBoolean(2, false);

        // Recycled only after every value is read, since the TypedArray must not be used
        // afterwards.
        a.recycle();

        // The text pager is exactly elementHeight tall.
        textPager.getLayoutParams().height = elementHeight;

        // The panel height is the sum of both sizes. Example: imageSize 300 and elementHeight 120
        // give a 420 px panel; defaults give 200 px.
        touchPanel.getLayoutParams().height = imageSize + elementHeight;

        if (!overlayCover) {

            // Without overlay, bottom padding of elementHeight shrinks the cover's content area by
            // the text pager's height; with overlay, no padding is added.
            coverPager.setPadding(0, 0, 0, elementHeight);
        }
    }

    // Hands target a history-free copy of event and recycles the copy afterwards.
    private static boolean dispatchCopy(View target, MotionEvent event) {

        // obtainNoHistory drops batched historical points, and the copy is separate from the
        // caller's event, so recycling it leaves that event usable for the next target.
        MotionEvent copy = MotionEvent.obtainNoHistory(event);
        try {
            return target.dispatchTouchEvent(copy);
        }
        finally {
            // Runs even when dispatch throws, so the copy is returned to the pool while the
            // exception still reaches the caller's catch blocks.
            copy.recycle();
        }
    }

    // Must run before the panel gets touches or any position setter runs, since those call the
    // source directly. The adapters come from the source and replace any earlier ones.
    public void setDataSource(FragmentCallbacks source) {

        pageSource = source;
        coverAdapter = source.getCoverAdapter();
        textAdapter = source.getTextAdapter();
        coverPager.setAdapter(coverAdapter);
        textPager.setAdapter(textAdapter);
    }

    Handler handler;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    // Posts the move to the handler to run 200 ms later; both pagers then move in one step, the
    // cover to the source's mapping of position.
    public void setPositionDelayed(final int position, final boolean smoothScroll) {

        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                DebugLog.logDebug("n7.DualViewPager", "Set position: " + position);
                // currentPosition is set before the pagers move, so scroll callbacks fired by
                // setCurrentItem check the cover's freedom against the new page.
                currentPosition = position;
                int coverPageIndex = pageSource.getCoverPosition(position);
                coverPosition = coverPageIndex;
                textPager.setCurrentItem(position, smoothScroll);
                coverPager.setCurrentItem(coverPageIndex, smoothScroll);
            }
        }, 200);
    }

    // Immediate form of setPositionDelayed, using each pager's one-argument setCurrentItem.
    public void setPosition(int position) {

        DebugLog.logDebug("n7.DualViewPager", "Set position: " + position);
        currentPosition = position;
        int coverPageIndex = pageSource.getCoverPosition(position);
        coverPosition = coverPageIndex;
        textPager.setCurrentItem(position);
        coverPager.setCurrentItem(coverPageIndex);
    }

    // Returns the page last stored in currentPosition, which stays on the old page during a
    // backward drag until the pager settles.
    public int getPosition() {

        return currentPosition;
    }

    // Declares no methods; instances can be kept in itemChangeListeners.
    public interface OnChangedItemListener {
    }

    // Implemented by callers to hear of every touch on the panel, whether or not it is then
    // forwarded.
    public interface TouchListener {

        public void onUserTouch();
    }
}
