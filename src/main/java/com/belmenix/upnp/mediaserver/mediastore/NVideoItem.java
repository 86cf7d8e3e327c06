/*
 * Builds DLNA video items. The two thumbnail-adding constructors mark the item restricted and
 * attach three JPEG resources, with profiles JPEG_SM, JPEG_MED and JPEG_TN, that all point at one
 * thumbnail URL resolved from localThumbnail. That URL is also kept in thumbnailUrl for
 * getThumbnailUrl. The constructor that takes a ready Res adds only that resource. The copy
 * constructor recovers the thumbnail from the first album-art property. localPath and
 * localThumbnail are plain fields written through their setters.
 */
package com.belmenix.upnp.mediaserver.mediastore;

import android.content.Context;

import com.belmenix.upnp.UpnpUtilities;

import java.net.URI;

import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.Protocol;
import org.teleal.cling.support.model.ProtocolInfo;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.item.VideoItem;

public class NVideoItem extends VideoItem implements NRemoteItem {

	private static final long serialVersionUID = 1L;
	private String thumbnailUrl;
	private String localPath;
	/**
	 * Only setLocalThumbnail assigns this; the constructors use their localThumbnail argument just
	 * to resolve the thumbnail URL.
	 */
	private String localThumbnail;
	
	/**
	 * Copies mimeType as-is into the content format. Being static, it is hidden rather than
	 * overridden by NXVideoItem's same-named method, so calls made inside this class use this
	 * version.
	 */
	public static ProtocolInfo createProtocolInfo(String mimeType) {
		return new ProtocolInfo(Protocol.HTTP_GET, "*", mimeType,
				"DLNA.ORG_OP=01;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=01700000000000000000000000000000");
	}
	
	/**
	 * NXVideoItem builds its items through this constructor. The given Res is the only resource,
	 * and it neither adds thumbnail resources nor sets the restricted flag.
	 */
	public NVideoItem(Context context, String id,
			String parentId, String title, String creator, long size,
			long duration, String resolution, String mimeType, String localPath,
			String path, String localThumbnail, Res res) {
		super(id, parentId, title, creator, res);
	}

	public NVideoItem(Context context, String id,
			String parentId, String title, String creator, long size,
			long duration, String resolution, String mimeType, String localPath,
			String path, String localThumbnail) {
		super(id, parentId, title, creator, new Res(createProtocolInfo(mimeType), duration, resolution, size,
                path));
		// Resolved once and reused for all three thumbnail resources and for thumbnailUrl.
		String thumbUrl = UpnpUtilities.getVideoThumbnailUrl(context, localThumbnail);
		
		setRestricted(true);
		
		// The three thumbnail resources differ only in their DLNA profile name, so renderers can
		// pick the size they support.
		Res resPtr = new Res(new ProtocolInfo(Protocol.HTTP_GET,"*","image/jpeg","DLNA.ORG_PN=JPEG_SM;DLNA.ORG_CI=1;DLNA.ORG_FLAGS=00F00000000000000000000000000000"),thumbUrl);
		addResource(resPtr);
		resPtr = new Res(new ProtocolInfo(Protocol.HTTP_GET,"*","image/jpeg","DLNA.ORG_PN=JPEG_MED;DLNA.ORG_CI=1;DLNA.ORG_FLAGS=00F00000000000000000000000000000"),thumbUrl);
		addResource(resPtr);
		resPtr = new Res(new ProtocolInfo(Protocol.HTTP_GET,"*","image/jpeg","DLNA.ORG_PN=JPEG_TN;DLNA.ORG_CI=1;DLNA.ORG_FLAGS=00F00000000000000000000000000000"),thumbUrl);
		addResource(resPtr);
		
		setLocalPath(localPath);
		thumbnailUrl = thumbUrl;
	}

	public NVideoItem(Context context, String id,
			String parentId, String title, String creator, Res res, String localPath, String localThumbnail) {
		// Same thumbnail setup as the constructor above, but the caller supplies the main Res.
		super(id, parentId, title, creator, res);
		
		String thumbUrl = UpnpUtilities.getVideoThumbnailUrl(context, localThumbnail);
		
		setRestricted(true);
		
		Res resPtr = new Res(new ProtocolInfo(Protocol.HTTP_GET,"*","image/jpeg","DLNA.ORG_PN=JPEG_SM;DLNA.ORG_CI=1;DLNA.ORG_FLAGS=00F00000000000000000000000000000"),thumbUrl);
		addResource(resPtr);
		resPtr = new Res(new ProtocolInfo(Protocol.HTTP_GET,"*","image/jpeg","DLNA.ORG_PN=JPEG_MED;DLNA.ORG_CI=1;DLNA.ORG_FLAGS=00F00000000000000000000000000000"),thumbUrl);
		addResource(resPtr);
		resPtr = new Res(new ProtocolInfo(Protocol.HTTP_GET,"*","image/jpeg","DLNA.ORG_PN=JPEG_TN;DLNA.ORG_CI=1;DLNA.ORG_FLAGS=00F00000000000000000000000000000"),thumbUrl);
		addResource(resPtr);
		
		setLocalPath(localPath);
		thumbnailUrl = thumbUrl;
	}

	/**
	 * Only thumbnailUrl is recovered; localPath and localThumbnail stay null.
	 */
	public NVideoItem(VideoItem item) {
		super(item);
    Property<URI> albumArtUri = item.getFirstProperty(DIDLObject.Property.UPNP.ALBUM_ART_URI.class);
    if (albumArtUri != null)
      thumbnailUrl = albumArtUri.getValue().toString();
	}

	@Override
	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	@Override
	public String getLocalPath() {
		return localPath;
	}
	
	public String getLocalThumbnail(){
		return localThumbnail;
	}
	
	public void setLocalThumbnail(String localThumbnail){
		this.localThumbnail = localThumbnail;
	}
	
	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	
}
