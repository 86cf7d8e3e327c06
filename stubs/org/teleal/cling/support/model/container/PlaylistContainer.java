// Stand-in for the UPnP library (org.teleal.cling) that this project imports: a DIDL-Lite playlist container.
package org.teleal.cling.support.model.container;

import org.teleal.cling.support.model.DIDLObject;

public class PlaylistContainer extends Container {

	public static final DIDLObject.Class CLASS = new DIDLObject.Class("object.container.playlistContainer");

	public PlaylistContainer() {
		setClazz(CLASS);
	}

	public PlaylistContainer(String id, String parentID, String title, String creator, Integer childCount) {
		super(id, parentID, title, creator, CLASS, childCount);
	}
}
