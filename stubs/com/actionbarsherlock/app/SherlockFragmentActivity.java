package com.actionbarsherlock.app;

import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.actionbarsherlock.view.MenuInflater;
import com.lanrario.ActionMode;
import com.lanrario.Menu2;
import com.lanrario.MenuItem2;

/** Stand-in for the action bar library (com.actionbarsherlock) this project imports: a support FragmentActivity with the platform action bar, menus and action modes. */
public class SherlockFragmentActivity extends FragmentActivity {
	public ActionBar getSupportActionBar() {
		return ActionBar.of(this);
	}

	public MenuInflater getSupportMenuInflater() {
		return new MenuInflater(getMenuInflater());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return onCreateOptionsMenu(new Menu2(menu));
	}

	public boolean onCreateOptionsMenu(Menu2 menu) {
		return super.onCreateOptionsMenu(menu.getMenu());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return onOptionsItemSelected(new MenuItem2(item));
	}

	public boolean onOptionsItemSelected(MenuItem2 item) {
		return super.onOptionsItemSelected(item.getMenuItem());
	}

	public ActionMode startActionMode(final ActionMode.ActionModeCallback callback) {
		final ActionMode[] mode = new ActionMode[1];
		startActionMode(new android.view.ActionMode.Callback() {
			@Override
			public boolean onCreateActionMode(android.view.ActionMode m, Menu menu) {
				mode[0] = new ActionMode(m);
				return callback.onCreateActionMode(mode[0], new Menu2(menu));
			}

			@Override
			public boolean onPrepareActionMode(android.view.ActionMode m, Menu menu) {
				return callback.onPrepareActionMode(mode[0], new Menu2(menu));
			}

			@Override
			public boolean onActionItemClicked(android.view.ActionMode m, MenuItem item) {
				return callback.onActionItemClicked(mode[0], new MenuItem2(item));
			}

			@Override
			public void onDestroyActionMode(android.view.ActionMode m) {
				callback.onDestroyActionMode(mode[0]);
			}
		});
		return mode[0];
	}
}
