/*
 * Image button that cycles through a list of drawables read from a styled attribute. Each click
 * shows the next drawable, wrapping to the first after the last. The click handler, selectIndex
 * and setState all move the same index and image and report the new index to one optional
 * OnToggleListener; setState can skip that report. Drawables are loaded only by the constructors
 * that receive attributes, and not in the layout editor.
 */
package com.belmenix.upnp.commons.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.lanrario.R;

import java.util.LinkedList;

public class SuperToggleButton extends ImageButton {

    private LinkedList<Drawable> drawables = new LinkedList<Drawable>();
    private int index = 0;

    private OnToggleListener listener;

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            int size = drawables.size();
            if (size > 0) {
                // Wraps around: with three drawables, index 2 goes back to 0.
                if (index + 1 >= size) {
                    index = 0;
                } else {
                    ++index;
                }

                setImageDrawable(drawables.get(index));

                if (listener != null) {
                    listener.onToggle(SuperToggleButton.this, index);
                }
            }
        }
    };

    public interface OnToggleListener {
        public void onToggle(SuperToggleButton toggleButton, int index);
    }

    public SuperToggleButton(Context context) {
        super(context);
        setOnClickListener(clickListener);

    }

    public SuperToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(clickListener);
        loadDrawables(attrs, context, 0);
    }

    public SuperToggleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnClickListener(clickListener);
        loadDrawables(attrs, context, defStyle);
    }

    public void selectIndex(int selectedIndex) {
        int size = drawables.size();
        // Out-of-range indexes, including any index when the list is empty, leave the image
        // unchanged and do not notify.
        if (size > selectedIndex && selectedIndex >= 0) {
            if (size > 0) {
                index = selectedIndex;
                setImageDrawable(drawables.get(index));

                if (this.listener != null) {
                    this.listener.onToggle(SuperToggleButton.this, index);
                }
            }
        }
    }

    /**
     * Behaves like selectIndex when notify is true; with false, the image changes but the listener
     * is not called.
     */
    public void setState(int selectedIndex, boolean notify) {
        int size = drawables.size();
        if (size > selectedIndex && selectedIndex >= 0) {
            if (size > 0) {
                index = selectedIndex;
                setImageDrawable(drawables.get(index));

                if (this.listener != null && notify) {
                    this.listener.onToggle(SuperToggleButton.this, index);
                }
            }
        }
    }

    private void loadDrawables(AttributeSet attrs, Context context, int defStyle) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SuperToggleButton, defStyle, 0);
        // Reads the resource id at index 0 of the styleable. A result of 0 means none was set, and
        // loading is skipped.
        int drawableArrayId = a.getResourceId(0, 0);
        // Returns the TypedArray to the framework right after reading; the id is already copied
        // out, so nothing is read from it later.
        a.recycle();

        if (!isInEditMode() && drawableArrayId != 0) {
            TypedArray drawablesArray = getResources().obtainTypedArray(drawableArrayId);
            for (int i = 0; i < drawablesArray.length(); ++i) {
                Drawable drawable = drawablesArray.getDrawable(i);
                drawables.add(drawable);
            }

            drawablesArray.recycle();
        }

            // Shows the first drawable and would notify a listener. During construction no
            // listener has been set yet, so this only sets the image.
            selectIndex(0);
    }

    public void setOnToggleListener(OnToggleListener listener) {
        this.listener = listener;
    }
}
