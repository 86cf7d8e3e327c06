package com.actionbarsherlock.app;

import android.support.v4.app.FragmentActivity;

/** Stand-in for the action bar library (com.actionbarsherlock) this project imports: a support FragmentActivity with the platform action bar. */
public class SherlockFragmentActivity extends FragmentActivity {
	public ActionBar getSupportActionBar() {
		return ActionBar.of(this);
	}
}
