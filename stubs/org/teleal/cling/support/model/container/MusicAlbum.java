// Stand-in for the UPnP library (org.teleal.cling) that this project imports: a DIDL-Lite music album container.
package org.teleal.cling.support.model.container;

import java.net.URI;
import java.util.List;

import org.teleal.cling.support.model.DIDLObject;

public class MusicAlbum extends Container {

	public static final DIDLObject.Class CLASS = new DIDLObject.Class("object.container.album.musicAlbum");

	public MusicAlbum() {
		setClazz(CLASS);
	}

	public MusicAlbum(Container other) {
		super(other);
	}

	/** The tracks give the child count. */
	public MusicAlbum(String id, String parentID, String title, String creator, List<?> tracks, boolean searchable) {
		super(id, parentID, title, creator, CLASS, tracks == null ? null : tracks.size());
		setSearchable(searchable);
	}

	public MusicAlbum setAlbumArtURIs(URI[] uris) {
		Property[] ps = new Property[uris.length];
		for (int i = 0; i < uris.length; i++)
			ps[i] = new Property.UPNP.ALBUM_ART_URI(uris[i]);
		replaceProperties(Property.UPNP.ALBUM_ART_URI.class, ps);
		return this;
	}
}
