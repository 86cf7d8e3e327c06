// Stand-in for the UPnP library (org.teleal.cling) that this project imports: a DIDL-Lite image item.
package org.teleal.cling.support.model.item;

import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.Res;

public class ImageItem extends Item {

	public static final DIDLObject.Class CLASS = new DIDLObject.Class("object.item.imageItem");

	public ImageItem() {
		setClazz(CLASS);
	}

	public ImageItem(Item other) {
		super(other);
	}

	protected ImageItem(String id, String parentID, String title, String creator, DIDLObject.Class clazz, Res... resources) {
		super(id, parentID, title, creator, clazz, resources);
	}
}
