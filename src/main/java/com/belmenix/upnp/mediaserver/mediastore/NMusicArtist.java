/*
 * Artist containers whose ID comes from DidlUtils.artistUri, with the artist name as both title
 * and creator. The parent is "0" or the given ID. A thumbnail URL is set only when copying an
 * existing MusicArtist, and the local path is never kept: getLocalPath returns null.
 */
package com.belmenix.upnp.mediaserver.mediastore;

import com.lanrario.DidlUtils;

import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.container.MusicArtist;

public class NMusicArtist extends MusicArtist implements NRemoteItem {

	private static final long serialVersionUID = 1L;

	private String thumbnailUrl;

	public NMusicArtist(String artistId, String artistName) {
		super(DidlUtils.artistUri(artistId, artistName), "0", artistName, artistName);
		this.setRestricted(true);
	}

	public NMusicArtist(String artistId, String artistName, String parentID) {
		super(DidlUtils.artistUri(artistId, artistName), parentID, artistName, artistName);
		this.setRestricted(true);
	}

	public NMusicArtist(MusicArtist artistBase) {
		super(artistBase);

		Property itemProp = artistBase.getFirstProperty(DIDLObject.Property.UPNP.ALBUM_ART_URI.class);
		if (itemProp != null)
			this.thumbnailUrl = itemProp.getValue().toString();
	}

	@Override
	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	@Override
	public String getLocalPath() {
		return null;
	}

	@Override
	public void setLocalPath(String localPath) {

	}
}
