package com.actionbarsherlock.view;

/** Stand-in for the action bar library (com.actionbarsherlock) this project imports: inflates into the platform menu a Menu wraps. */
public class MenuInflater {
	private final android.view.MenuInflater inflater;

	public MenuInflater(android.view.MenuInflater inflater) {
		this.inflater = inflater;
	}

	public void inflate(int menuRes, Menu menu) {
		inflater.inflate(menuRes, menu.getMenu());
	}
}
