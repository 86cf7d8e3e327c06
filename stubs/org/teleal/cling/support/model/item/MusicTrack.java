// Stand-in for the UPnP library (org.teleal.cling) that this project imports: a DIDL-Lite music track.
package org.teleal.cling.support.model.item;

import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.PersonWithRole;
import org.teleal.cling.support.model.Res;

public class MusicTrack extends AudioItem {

	public static final DIDLObject.Class CLASS = new DIDLObject.Class("object.item.audioItem.musicTrack");

	public MusicTrack() {
		setClazz(CLASS);
	}

	public MusicTrack(Item other) {
		super(other);
	}

	public MusicTrack(String id, String parentID, String title, String creator, String album, String artist, Res... resources) {
		super(id, parentID, title, creator, CLASS, resources);
		if (album != null)
			addProperty(new Property.UPNP.ALBUM(album));
		if (artist != null)
			addProperty(new Property.UPNP.ARTIST(new PersonWithRole(artist, null)));
	}

	public MusicTrack setOriginalTrackNumber(Integer number) {
		replaceProperties(Property.UPNP.ORIGINAL_TRACK_NUMBER.class, new Property.UPNP.ORIGINAL_TRACK_NUMBER(number));
		return this;
	}

	public MusicTrack setDate(String date) {
		replaceProperties(Property.DC.DATE.class, new Property.DC.DATE(date));
		return this;
	}
}
