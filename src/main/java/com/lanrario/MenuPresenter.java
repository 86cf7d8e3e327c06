package com.lanrario;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

/**
 * A popup menu anchored to a view, such as a row's more button.
 */
public class MenuPresenter {
	private final PopupMenu popup;

	public interface MenuItemCallback {
		public boolean onItemSelected(MenuItem item);
	}

	private MenuPresenter(Activity activity, View anchor) {
		popup = new PopupMenu(activity, anchor);
	}

	public static MenuPresenter create(Activity activity, View anchor) {
		return new MenuPresenter(activity, anchor);
	}

	public void inflate(int menuRes) {
		popup.inflate(menuRes);
	}

	public void setCallback(final MenuItemCallback callback) {
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				return callback.onItemSelected(item);
			}
		});
	}

	public void show() {
		popup.show();
	}
}
