package de.ankri.views;

import android.content.Context;
import android.util.AttributeSet;

/** Stand-in for the switch widget library (de.ankri.views) this project imports: the platform Switch. */
public class Switch extends android.widget.Switch {
	public Switch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
