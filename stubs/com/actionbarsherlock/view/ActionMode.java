package com.actionbarsherlock.view;

import android.view.View;

/** Stand-in for the action bar library (com.actionbarsherlock) this project imports: a contextual action bar over the platform action mode; started by SherlockFragmentActivity.startActionMode. */
public class ActionMode {
	private final android.view.ActionMode mode;

	public ActionMode(android.view.ActionMode mode) {
		this.mode = mode;
	}

	public void setCustomView(View view) {
		mode.setCustomView(view);
	}

	public void finish() {
		mode.finish();
	}

	public interface Callback {
		public boolean onCreateActionMode(ActionMode mode, Menu menu);

		public boolean onPrepareActionMode(ActionMode mode, Menu menu);

		public boolean onActionItemClicked(ActionMode mode, MenuItem item);

		public void onDestroyActionMode(ActionMode mode);
	}
}
