package com.actionbarsherlock.app;

/** Stand-in for the action bar library (com.actionbarsherlock) this project imports: hands on to the platform action bar. */
public class ActionBar {
	private final android.app.ActionBar bar;

	ActionBar(android.app.ActionBar bar) {
		this.bar = bar;
	}

	static ActionBar of(android.app.Activity activity) {
		android.app.ActionBar bar = activity.getActionBar();
		return bar == null ? null : new ActionBar(bar);
	}

	public void setLogo(int resId) {
		bar.setLogo(resId);
	}

	public void setIcon(int resId) {
		bar.setIcon(resId);
	}

	public void hide() {
		bar.hide();
	}
}
