// Stand-in for the UPnP library (org.teleal.cling) that this project imports: a DIDL-Lite storage folder container.
package org.teleal.cling.support.model.container;

import org.teleal.cling.support.model.DIDLObject;

public class StorageFolder extends Container {

	public static final DIDLObject.Class CLASS = new DIDLObject.Class("object.container.storageFolder");

	public StorageFolder() {
		setClazz(CLASS);
	}

	public StorageFolder(String id, String parentID, String title, String creator) {
		super(id, parentID, title, creator, CLASS, null);
	}

	public StorageFolder(String id, String parentID, String title, String creator, Integer childCount, Long storageUsed) {
		super(id, parentID, title, creator, CLASS, childCount);
		if (storageUsed != null)
			addProperty(new Property.UPNP.STORAGE_USED(storageUsed));
	}
}
