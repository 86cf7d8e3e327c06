// Stand-in for the UPnP library (org.teleal.cling) that this project imports: a DIDL-Lite container.
package org.teleal.cling.support.model.container;

import org.teleal.cling.support.model.DIDLObject;

public class Container extends DIDLObject {

	private Integer childCount;
	private boolean searchable;

	public Container() {
	}

	public Container(Container other) {
		super(other);
		childCount = other.childCount;
		searchable = other.searchable;
	}

	public Container(String id, String parentID, String title, String creator, DIDLObject.Class clazz, Integer childCount) {
		super(id, parentID, title, creator, clazz);
		this.childCount = childCount;
	}

	public Integer getChildCount() {
		return childCount;
	}

	public Container setChildCount(Integer childCount) {
		this.childCount = childCount;
		return this;
	}

	public boolean isSearchable() {
		return searchable;
	}

	public void setSearchable(boolean searchable) {
		this.searchable = searchable;
	}
}
