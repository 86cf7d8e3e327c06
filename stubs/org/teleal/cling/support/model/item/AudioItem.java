// Stand-in for the UPnP library (org.teleal.cling) that this project imports: a DIDL-Lite audio item.
package org.teleal.cling.support.model.item;

import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.Res;

public class AudioItem extends Item {

	public static final DIDLObject.Class CLASS = new DIDLObject.Class("object.item.audioItem");

	public AudioItem() {
		setClazz(CLASS);
	}

	public AudioItem(Item other) {
		super(other);
	}

	protected AudioItem(String id, String parentID, String title, String creator, DIDLObject.Class clazz, Res... resources) {
		super(id, parentID, title, creator, clazz, resources);
	}

	public AudioItem setGenres(String[] genres) {
		Property[] ps = new Property[genres.length];
		for (int i = 0; i < genres.length; i++)
			ps[i] = new Property.UPNP.GENRE(genres[i]);
		replaceProperties(Property.UPNP.GENRE.class, ps);
		return this;
	}
}
