// Stand-in for the UPnP library (org.teleal.cling) that this project imports: a DIDL-Lite music artist container.
package org.teleal.cling.support.model.container;

import org.teleal.cling.support.model.DIDLObject;

public class MusicArtist extends Container {

	public static final DIDLObject.Class CLASS = new DIDLObject.Class("object.container.person.musicArtist");

	public MusicArtist() {
		setClazz(CLASS);
	}

	public MusicArtist(Container other) {
		super(other);
	}

	public MusicArtist(String id, String parentID, String title, String creator) {
		super(id, parentID, title, creator, CLASS, null);
	}
}
