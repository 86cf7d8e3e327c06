// Stand-in for the UPnP library (org.teleal.cling) that this project imports: a DIDL-Lite item.
package org.teleal.cling.support.model.item;

import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.Res;

public class Item extends DIDLObject {

	public Item() {
	}

	public Item(Item other) {
		super(other);
	}

	public Item(String id, String parentID, String title, String creator, DIDLObject.Class clazz, Res... resources) {
		super(id, parentID, title, creator, clazz, resources);
	}
}
