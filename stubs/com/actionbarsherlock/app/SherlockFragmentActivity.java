package com.actionbarsherlock.app;

import android.support.v4.app.FragmentActivity;

import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/** Stand-in for the action bar library (com.actionbarsherlock) this project imports: a support FragmentActivity with the platform action bar, menus and action modes. */
public class SherlockFragmentActivity extends FragmentActivity {
	public ActionBar getSupportActionBar() {
		return ActionBar.of(this);
	}

	public MenuInflater getSupportMenuInflater() {
		return new MenuInflater(getMenuInflater());
	}

	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		return onCreateOptionsMenu(new Menu(menu));
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu.getMenu());
	}

	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		return onOptionsItemSelected(new MenuItem(item));
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item.getMenuItem());
	}

	public ActionMode startActionMode(final ActionMode.Callback callback) {
		final ActionMode[] mode = new ActionMode[1];
		startActionMode(new android.view.ActionMode.Callback() {
			@Override
			public boolean onCreateActionMode(android.view.ActionMode m, android.view.Menu menu) {
				mode[0] = new ActionMode(m);
				return callback.onCreateActionMode(mode[0], new Menu(menu));
			}

			@Override
			public boolean onPrepareActionMode(android.view.ActionMode m, android.view.Menu menu) {
				return callback.onPrepareActionMode(mode[0], new Menu(menu));
			}

			@Override
			public boolean onActionItemClicked(android.view.ActionMode m, android.view.MenuItem item) {
				return callback.onActionItemClicked(mode[0], new MenuItem(item));
			}

			@Override
			public void onDestroyActionMode(android.view.ActionMode m) {
				callback.onDestroyActionMode(mode[0]);
			}
		});
		return mode[0];
	}
}
