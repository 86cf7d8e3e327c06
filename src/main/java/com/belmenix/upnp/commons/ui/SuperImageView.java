package com.belmenix.upnp.commons.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.belmenix.common.AutoImageView;

public class SuperImageView extends AutoImageView {

    public SuperImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SuperImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SuperImageView(Context context) {
        super(context);
    }

    /**
     * Always square: height is set to the width from the spec after the parent has measured. An
     * unspecified width of 0 gives a 0x0 view.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Get the width from the measure spec
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Set our height to be the same value as the width
        setMeasuredDimension(width, width);
    }
}
