package com.actionbarsherlock.view;

/** Stand-in for the action bar library (com.actionbarsherlock) this project imports: a menu item over the platform's. */
public class MenuItem {
	private final android.view.MenuItem item;

	public MenuItem(android.view.MenuItem item) {
		this.item = item;
	}

	public android.view.MenuItem getMenuItem() {
		return item;
	}

	public int getItemId() {
		return item.getItemId();
	}

	public MenuItem setVisible(boolean visible) {
		item.setVisible(visible);
		return this;
	}
}
