/*
 * An AutoImageView that always measures as a square whose side equals the width in the width
 * measure spec.
 */
package com.belmenix.simpleupnpplayer.browser;

import android.content.Context;
import android.util.AttributeSet;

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
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is read from the spec before the parent measures. The result is then replaced
        // with w by w, so an offered width of 300 gives a 300 by 300 view whatever the height spec
        // or image size.
        int w = MeasureSpec.getSize(widthMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(w, w);
    }
}
