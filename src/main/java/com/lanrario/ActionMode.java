package com.lanrario;

import android.view.View;

/**
 * A contextual action bar over the platform action mode; started by SherlockFragmentActivity.startActionMode.
 */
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

	public interface ActionModeCallback {
		public boolean onCreateActionMode(ActionMode mode, Menu2 menu);

		public boolean onPrepareActionMode(ActionMode mode, Menu2 menu);

		public boolean onActionItemClicked(ActionMode mode, MenuItem2 item);

		public void onDestroyActionMode(ActionMode mode);
	}
}
