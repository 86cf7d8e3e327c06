/*
 * A LinearLayout that forwards each size change to one optional listener before the normal
 * onSizeChanged handling; NavigationBar uses it to scroll its breadcrumbs to the end as items are
 * added.
 */
package com.belmenix.upnpcomp.navigationbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class NewLinearLayout extends LinearLayout {

	private OnSizeChangedListener sizeChangedListener;
	
	@SuppressLint("NewApi")
	public NewLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NewLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public NewLinearLayout(Context context) {
		super(context);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		
		if(sizeChangedListener != null)
			sizeChangedListener.onSizeChanged(w, h, oldw, oldh);
		
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * Replaces any earlier listener; passing null stops forwarding.
	 */
	public void setSizeChangedListener(OnSizeChangedListener listener){
		this.sizeChangedListener = listener;
	}
	
	public interface OnSizeChangedListener {
		public void onSizeChanged(int w, int h, int oldw, int oldh);
	}
}
