/*
 * Makes a ViewPager whose height equals the width it is offered.
 */
package com.belmenix.dualviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class SquareViewPager extends ViewPager {
    public SquareViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Forces a square using the width as both dimensions
        int desiredDimension = View.MeasureSpec.getSize(widthMeasureSpec);
        // The parent pass still runs so the pages get measured; its result is then replaced by
        // width by width.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(desiredDimension, desiredDimension);
    }
}
