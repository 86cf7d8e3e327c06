// Stand-in for the UPnP library (org.teleal.cling) that this project imports: a DIDL-Lite video item.
package org.teleal.cling.support.model.item;

import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.Res;

public class VideoItem extends Item {

	public static final DIDLObject.Class CLASS = new DIDLObject.Class("object.item.videoItem");

	public VideoItem() {
		setClazz(CLASS);
	}

	public VideoItem(Item other) {
		super(other);
	}

	public VideoItem(String id, String parentID, String title, String creator, Res... resources) {
		super(id, parentID, title, creator, CLASS, resources);
	}
}
