package com.lanrario;

import android.view.Menu;
import android.view.MenuItem;

/**
 * An options or action-mode menu as the screens see it, over the platform menu.
 */
public class Menu2 {
	private final Menu menu;

	public Menu2(Menu menu) {
		this.menu = menu;
	}

	public Menu getMenu() {
		return menu;
	}

	public MenuItem2 findItem(int id) {
		MenuItem item = menu.findItem(id);
		return item == null ? null : new MenuItem2(item);
	}
}
