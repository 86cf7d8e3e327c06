package com.actionbarsherlock.app;

import android.app.Activity;

/** Stand-in for the action bar library (com.actionbarsherlock) this project imports: a platform Activity with its action bar. */
public class SherlockActivity extends Activity {
	public ActionBar getSupportActionBar() {
		return ActionBar.of(this);
	}
}
