/*
 * A single breadcrumb entry built from the navigation_element layout. The layout is inflated in a
 * field initializer and added as the only child by each constructor. setTitle writes to its title
 * view, and click listeners are forwarded to the inflated root.
 */
package com.belmenix.upnpcomp.navigationbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrario.R;

public class NavigationElement extends RelativeLayout {
	
	public NavigationElement(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		addView(rootView, new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public NavigationElement(Context context, AttributeSet attrs) {
		super(context, attrs);
		addView(rootView, new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public NavigationElement(Context context) {
		super(context);
		addView(rootView, new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Field initializers run after super() and before the constructor body, so rootView and
	 * titleView already exist when addView is called.
	 */
	private View rootView = LayoutInflater.from(getContext()).inflate(R.layout.navigation_element, null);
	
	private TextView titleView = (TextView) rootView.findViewById(R.id.navigation_title);
	
	public void setTitle(String title){
		titleView.setText(title);
	}

	@Override
	public void setOnClickListener(OnClickListener l){
		rootView.setOnClickListener(l);
	}
}
