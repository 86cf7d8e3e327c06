/*
 * Album containers whose ID is built from the album id and name. The parent is empty, an artist
 * URI or "0", depending on the constructor. Given a thumbnail URI, the constructors pass it
 * through the overridden setAlbumArtURIs, which turns it into three JPEG image resources.
 * Thumbnail URL and thumbnail local path are kept, but the item's own local path is not.
 */
package com.belmenix.upnp.mediaserver.mediastore;

import com.lanrario.DidlUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.LinkedList;

import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.Protocol;
import org.teleal.cling.support.model.ProtocolInfo;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.container.MusicAlbum;

public class NMusicAlbum extends MusicAlbum implements NRemoteItem {
	private static final long serialVersionUID = 1L;

	private String thumbnailUrl;

	private String thumbnailPath;

	public NMusicAlbum(String albumId, String name, String artistName, String uriThumbnail) {
		super(DidlUtils.albumUri(albumId, name), "", name, artistName, new LinkedList(), false);
		this.setRestricted(true);
		if (uriThumbnail != null) {
			try {
				// A thumbnail that is not a valid URI is logged, and leaves no resources and a
				// null thumbnailUrl.
				setAlbumArtURIs(new URI[] { new URI(uriThumbnail) });
				this.thumbnailUrl = uriThumbnail;
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}
	}

	public NMusicAlbum(String albumId, String name, String parentID, String artistName, String uriThumbnail) {
		// The parent ID is the artist's URI, built from parentID and artistName.
		super(DidlUtils.albumUri(albumId, name), DidlUtils.artistUri(parentID, artistName), name, artistName,
				new LinkedList(), false);
		this.setRestricted(true);
		if (uriThumbnail != null) {
			try {
				setAlbumArtURIs(new URI[] { new URI(uriThumbnail) });
				this.thumbnailUrl = uriThumbnail;
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}
	}

	public NMusicAlbum(String albumId, String name, String artistName, String uriThumbnail, boolean artistIsRoot) {
		super(DidlUtils.albumUri(albumId, name), "0", name, artistName, new LinkedList(), false);
		this.setRestricted(true);
		if (uriThumbnail != null) {
			try {
				setAlbumArtURIs(new URI[] { new URI(uriThumbnail) });
				this.thumbnailUrl = uriThumbnail;
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public MusicAlbum setAlbumArtURIs(URI[] albumArtURIs) {
		String uri = null;
		if (albumArtURIs != null && albumArtURIs[0] != null) {
			uri = albumArtURIs[0].toString();
		}
		if (uri != null) {
			ProtocolInfo protocol = new ProtocolInfo(Protocol.HTTP_GET, "*",
					"image/jpeg", "DLNA.ORG_PN=JPEG_SM;DLNA.ORG_CI=1;DLNA.ORG_FLAGS=00F00000000000000000000000000000");
			Res iama = new Res(protocol, albumArtURIs[0].toString());
			this.addResource(iama);

			protocol = new ProtocolInfo(Protocol.HTTP_GET, "*",
					"image/jpeg", "DLNA.ORG_PN=JPEG_MED;DLNA.ORG_CI=1;DLNA.ORG_FLAGS=00F00000000000000000000000000000");
			iama = new Res(protocol, uri);
			this.addResource(iama);

			protocol = new ProtocolInfo(Protocol.HTTP_GET, "*",
					"image/jpeg", "DLNA.ORG_PN=JPEG_TN;DLNA.ORG_CI=1;DLNA.ORG_FLAGS=00F00000000000000000000000000000");
			iama = new Res(protocol, uri);
			this.addResource(iama);
		}

		return this;
	}

	/**
	 * Takes thumbnailUrl from the first album-art property of the base, and always marks the copy
	 * restricted.
	 */
	public NMusicAlbum(MusicAlbum albumBase) {
		super(albumBase);
		Property[] props = albumBase.getProperties(DIDLObject.Property.UPNP.ALBUM_ART_URI.class);
		setRestricted(true);
		if (props != null && props.length > 0) {
			this.thumbnailUrl = props[0].getValue().toString();
		}

	}

	public String getThumbnailPath() {
		return thumbnailPath;
	}

	@Override
	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	/**
	 * getLocalPath always returns null and setLocalPath stores nothing. The thumbnail local path
	 * is kept separately in thumbnailPath.
	 */
	@Override
	public String getLocalPath() {
		return null;
	}

	@Override
	public void setLocalPath(String localPath) {

	}

	public void setThumbnailLocalPath(String localPath) {
		this.thumbnailPath = localPath;

	}

}
