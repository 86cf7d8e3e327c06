package com.lanrario;

import android.view.View;

import com.belmenix.upnpcomp.navigationbar.NavigationBar;

import java.util.ArrayList;

/**
 * The items a NavigationBar shows, one element each; an element's id is its item's position.
 */
public abstract class NavigationAdapter<T> {

	public interface Listener {
		public void addElement(int id);

		public void removeLastElement();

		public void removeAllElements();
	}

	private ArrayList<T> items = new ArrayList<T>();
	private Listener listener;

	public abstract View createElementView(NavigationBar parent, int id);

	public abstract void onElementClicked(int id);

	public abstract void onHomeClicked();

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public T getItem(int position) {
		return items.get(position);
	}

	public int getCount() {
		return items.size();
	}

	public void add(T item) {
		items.add(item);
		if (listener != null)
			listener.addElement(items.size() - 1);
	}

	public void removeLast() {
		if (items.isEmpty())
			return;
		items.remove(items.size() - 1);
		if (listener != null)
			listener.removeLastElement();
	}

	public void clear() {
		items.clear();
		if (listener != null)
			listener.removeAllElements();
	}
}
