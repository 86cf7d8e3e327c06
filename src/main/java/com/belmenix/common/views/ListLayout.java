/*
 * Draws a pinned section header over a ListView child with id android.R.id.list. After the
 * children are drawn, the current header is taken from views tagged with HeaderTag, rendered to a
 * bitmap and kept on a stack ordered by adapter position. The top entry is painted at the top of
 * the layout and pushed upward as the next header arrives, with the list divider drawn beneath it.
 * Setup happens lazily on the first draw, cached bitmaps are rebuilt when the width changes, and
 * invalidate() empties the stack.
 */
package com.belmenix.common.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lanrario.DebugLog;
import com.lanrario.Pair;

import java.util.Stack;

public class ListLayout extends RelativeLayout {

    private ListView listView;
    /**
     * Cached header bitmaps with their adapter positions; positions grow toward the top because
     * getHeader only pushes an index larger than the current top's.
     */
    private Stack<Pair<Bitmap, Integer>> headerCache;
    /**
     * First visible position at the previous draw, used to detect scroll jumps of more than one
     * row; starts at 0.
     */
    private int lastFirstPosition;

    private boolean dividerEnabled = true;
    private Bitmap dividerBitmap;

    public ListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Runs its body once, on the first draw, because the ListView is a child that can only be
     * found after inflation; throws if it is absent.
     */
    private void ensureInitialized(Canvas canvas) {
        if (listView == null) {
            listView = (ListView) findViewById(android.R.id.list);

            if (listView == null) {
                throw new IllegalArgumentException("This layout must include the ListView with id/android.list!");
            }

            headerCache = new Stack<Pair<Bitmap, Integer>>();
            recreateDivider(canvas);

        }
    }

    private void recreateDivider(Canvas canvas) {
        if (dividerBitmap != null && !dividerBitmap.isRecycled()) {
            dividerBitmap.recycle();
        }

        // No divider drawable or a non-positive height leaves dividerBitmap null, which
        // dispatchDraw treats as nothing to draw.
        if (listView.getDivider() == null || listView.getDividerHeight() <= 0) {
            dividerBitmap = null;
            return;
        }

        // The bitmap spans the full canvas width and the list's divider height, so it lines up
        // with the pinned header drawn at x 0.
        dividerBitmap = Bitmap.createBitmap(canvas.getWidth(), listView.getDividerHeight(), Bitmap.Config.ARGB_8888);
        Canvas dividerCanvas = new Canvas(dividerBitmap);
        Drawable divider = listView.getDivider().mutate();
        divider.setBounds(0, 0, dividerCanvas.getWidth(), dividerCanvas.getHeight());
        divider.draw(dividerCanvas);
    }

    @Override
    public void invalidate() {
        Log.d("@ ListLayout", "Invalidating ListLayout");
        super.invalidate();
        // headerCache is null until the first draw; clearing it makes later draws rebuild headers
        // from the visible rows.
        if (headerCache != null) {
            headerCache.clear();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            // Children are drawn first so the pinned header and divider paint over them.
            super.dispatchDraw(canvas);

            ensureInitialized(canvas);
            updateHeaderWidths(canvas);

            Pair<Bitmap, Integer> header;
            int y;
            int firsVisiblePosition = listView.getFirstVisiblePosition();

            // When the first visible row jumps by more than one, the skipped positions are
            // rendered from the adapter so their headers still enter or leave the stack; a move
            // from 3 to 7 forces 4, 5 and 6, and a move from 7 to 3 forces 6, 5 and 4.
            if (firsVisiblePosition - lastFirstPosition > 1) {
                for (int i = lastFirstPosition + 1; i < firsVisiblePosition; i++) {
                    getHeader(i, true);
                }

            } else if (firsVisiblePosition - lastFirstPosition < -1) {
                for (int i = lastFirstPosition - 1; i > firsVisiblePosition; i--) {
                    getHeader(i, true);
                }

            }

            header = getHeader(firsVisiblePosition, false);
            lastFirstPosition = firsVisiblePosition;

            // What gets drawn is the stack top after the update, not the value getHeader returned.
            header = headerCache.empty() ? null : headerCache.peek();

            if (header != null) {
                // A recycled bitmap cannot be drawn, so it is dropped and a later draw uses the
                // entry below it.
                if (header.first.isRecycled()) {
                    headerCache.pop();

                } else {
                    y = 0;
                    View v = listView.getChildAt(1);

                    // If the second visible child is itself a header, the pinned one slides up so
                    // its bottom meets that child's top: with height 40 and the child's top at 30,
                    // y is -10. Clamping to 0 keeps the header from moving down.
                    if (v != null && v.getTag() instanceof HeaderTag) {
                        y = v.getTop() - header.first.getHeight();
                        y = y > 0 ? 0 : y;
                    }

                    canvas.drawBitmap(header.first, 0, y, null);
                    if (dividerEnabled && dividerBitmap != null) {
                        // The divider sits directly under the header and moves up with it.
                        canvas.drawBitmap(dividerBitmap, 0, y + header.first.getHeight(), null);
                    }
                }
            }
        } catch (IndexOutOfBoundsException e) {
            DebugLog.logDebug("@ ListLayout", "IndexOutOfBoundsException in dispatchDraw" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Updates the stack for one position and returns the entry that was on top before the update,
     * or null. Without force the view is the list's first child; with force the adapter makes a
     * fresh view, measured at the list's exact width with free height. A HeaderTag view past the
     * top entry's position is pushed as a bitmap.
     */
    private Pair<Bitmap, Integer> getHeader(int index, boolean force) {
        try {
            Pair<Bitmap, Integer> header = null;

            if (!headerCache.empty()) {
                header = headerCache.peek();
            }

            View view;

            if (!force) {
                view = listView.getChildAt(0);

            } else {
                view = listView.getAdapter().getView(index, null, listView);
                if (view != null) {
                    view.measure(MeasureSpec.makeMeasureSpec(listView.getWidth(), MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
                }
            }

            if (view == null) {
                return null;
            }

            if (header == null || index > header.second) {
                if (view.getTag() instanceof HeaderTag) {
                    view.setDrawingCacheQuality(DRAWING_CACHE_QUALITY_HIGH);
                    view.buildDrawingCache(true);
                    Bitmap b = view.getDrawingCache(true);
                    if (b != null) {
                        headerCache.push(new Pair<Bitmap, Integer>(b, index));
                    } else {
                        Log.w("@ ListLayout", "Drawing cache return null.");
                    }
                }
            }

            // Reaching a position above the top header's position discards that header, exposing
            // the previous one.
            if (header != null && index < header.second) {
                headerCache.pop();
            }

            return header;
        } catch (IndexOutOfBoundsException e) {
            DebugLog.logDebug("@ ListLayout", "IndexOutOfBoundsException in checkForHeader" + e.toString());
            e.printStackTrace();
        }

        return null;
    }

    private void updateHeaderWidths(Canvas canvas) {
        //If some header in cache has inappropriate width - recreate it
        int w = canvas.getWidth();
        for (Pair<Bitmap, Integer> entry : headerCache) {
            if (w != entry.first.getWidth()) {
                int index = entry.second;
                // A fresh adapter view for the cached position is laid out at the new width and
                // the old bitmap's height, and its drawing cache replaces the stored bitmap in
                // place.
                View view = listView.getAdapter().getView(index, null, listView);
                view.forceLayout();
                view.measure(MeasureSpec.makeMeasureSpec(canvas.getWidth(), MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(canvas.getHeight(), MeasureSpec.AT_MOST));

                view.layout(0, 0, w, entry.first.getHeight());
                view.invalidate();
                view.setDrawingCacheQuality(DRAWING_CACHE_QUALITY_HIGH);
                view.buildDrawingCache(true);
                entry.first = view.getDrawingCache(true);
            }
        }

        //If canvas (list) has different width than divider - recreate divider
        if (dividerBitmap == null || canvas.getWidth() != dividerBitmap.getWidth()) {
            recreateDivider(canvas);
        }
    }

    /**
     * Marker class used to tag header with
     */
    public static class HeaderTag {
    }

}
