package com.lanrario;

import android.view.MenuItem;

public class MenuItem2 {
	private final MenuItem item;

	public MenuItem2(MenuItem item) {
		this.item = item;
	}

	public MenuItem getMenuItem() {
		return item;
	}

	public int getItemId() {
		return item.getItemId();
	}

	public MenuItem2 setVisible(boolean visible) {
		item.setVisible(visible);
		return this;
	}
}
