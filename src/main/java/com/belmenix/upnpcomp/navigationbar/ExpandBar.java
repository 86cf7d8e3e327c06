/*
 * A plain view that only paints the expand_bar drawable as its background;
 * NavigationItem.popContainer finds it by type and removes it as the container path shrinks.
 */
package com.belmenix.upnpcomp.navigationbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.lanrario.R;

public class ExpandBar extends View {

	
	public ExpandBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	    setBackgroundResource(R.drawable.expand_bar);
	}
	
	public ExpandBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	    setBackgroundResource(R.drawable.expand_bar);
	}

}
