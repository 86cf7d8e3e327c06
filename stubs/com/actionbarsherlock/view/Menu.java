package com.actionbarsherlock.view;

/** Stand-in for the action bar library (com.actionbarsherlock) this project imports: an options or action-mode menu as the screens see it, over the platform menu. */
public class Menu {
	private final android.view.Menu menu;

	public Menu(android.view.Menu menu) {
		this.menu = menu;
	}

	public android.view.Menu getMenu() {
		return menu;
	}

	public MenuItem findItem(int id) {
		android.view.MenuItem item = menu.findItem(id);
		return item == null ? null : new MenuItem(item);
	}
}
