// Stand-in for the UPnP library (org.teleal.cling) that this project imports: a DIDL-Lite photo.
package org.teleal.cling.support.model.item;

import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.Res;

public class Photo extends ImageItem {

	public static final DIDLObject.Class CLASS = new DIDLObject.Class("object.item.imageItem.photo");

	public Photo() {
		setClazz(CLASS);
	}

	public Photo(Item other) {
		super(other);
	}

	public Photo(String id, String parentID, String title, String creator, String album, Res... resources) {
		super(id, parentID, title, creator, CLASS, resources);
		if (album != null)
			addProperty(new Property.UPNP.ALBUM(album));
	}
}
