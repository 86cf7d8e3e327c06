package com.actionbarsherlock.widget;

import android.content.Context;
import android.util.AttributeSet;

/** Stand-in for the action bar library (com.actionbarsherlock) this project imports: the platform SearchView. */
public class SearchView extends android.widget.SearchView {
	public SearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
