/*
 * Builds photo items whose content is reached through proxy or content URLs. The main constructor
 * adds a full-size JPEG_LRG resource from a proxy URL plus JPEG_SM, JPEG_MED and JPEG_TN thumbnail
 * resources. The other constructors wrap a caller-supplied Res or a content URI. The copy
 * constructor recovers the thumbnail from the first album-art property, and localPath is set only
 * through setLocalPath.
 */
package com.belmenix.upnp.mediaserver.mediastore;

import android.content.Context;

import com.belmenix.upnp.UpnpUtilities;
import com.belmenix.upnp.mediaserver.IMediaLoader;
import com.lanrario.DidlUtils;

import java.net.URI;

import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.Protocol;
import org.teleal.cling.support.model.ProtocolInfo;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.item.ImageItem;
import org.teleal.cling.support.model.item.Photo;
import org.teleal.common.util.MimeType;

public class ProxyImageItem extends Photo implements NRemoteItem  {
    private static final long serialVersionUID = 1L;
    private String thumbnailUrl;
    private String localPath;

    public ProxyImageItem(Context context, String id, String parentId, String title, Res res) {
        // The id is wrapped by DidlUtils.imageUri, the creator is fixed to "Me" and the album to
        // "album".
        super(DidlUtils.imageUri(id), parentId, title, "Me", "album", res);
    }

    public ProxyImageItem(Context context, String id, String parentId,
                          String title, String creator, long size) {
        // The title doubles as the album name, and no resource is added until the steps below.
        super(DidlUtils.imageUri(id), parentId, title, creator, title);
        setRestricted(true);
        // Full-size image, served through a proxy URL built from id with an "image" name and the
        // stated size.
        Res resPtr = new Res(new ProtocolInfo(Protocol.HTTP_GET,"*","image/jpeg","DLNA.ORG_PN=JPEG_LRG;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=01700000000000000000000000000000"), size,
                UpnpUtilities.buildIdProxyUrl(context, id, IMediaLoader.MediaType.image, "image/jpeg", "image"));
        addResource(resPtr);

        // thumbnailUrl is reassigned for each size, so once the constructor ends it holds the "TN"
        // URL, the last one, which getThumbnailUrl returns.
        thumbnailUrl = UpnpUtilities.getImageThumbnailUrl(context, id, "SM");
        resPtr = new Res(new ProtocolInfo(Protocol.HTTP_GET,"*","image/jpeg","DLNA.ORG_PN=JPEG_SM;DLNA.ORG_CI=1;DLNA.ORG_FLAGS=00F00000000000000000000000000000"), thumbnailUrl);
        addResource(resPtr);
        thumbnailUrl = UpnpUtilities.getImageThumbnailUrl(context, id, "MED");
        resPtr = new Res(new ProtocolInfo(Protocol.HTTP_GET,"*","image/jpeg","DLNA.ORG_PN=JPEG_MED;DLNA.ORG_CI=1;DLNA.ORG_FLAGS=00F00000000000000000000000000000"), thumbnailUrl);
        addResource(resPtr);
        thumbnailUrl = UpnpUtilities.getImageThumbnailUrl(context, id, "TN");
        resPtr = new Res(new ProtocolInfo(Protocol.HTTP_GET,"*","image/jpeg","DLNA.ORG_PN=JPEG_TN;DLNA.ORG_CI=1;DLNA.ORG_FLAGS=00F00000000000000000000000000000"), thumbnailUrl);
        addResource(resPtr);
    }

    public ProxyImageItem(Context context, String id, String parentId, String title,
                          String creator, String mimeType, String contentUri, Long size) {
        // Unlike the other constructors, id is used unwrapped. The resource points straight at
        // contentUri, with its MIME type parsed by MimeType.valueOf, and thumbnailUrl stays null.
        super(id, parentId, title, creator, "album", null);
        addResource(new Res(MimeType.valueOf(mimeType), size, contentUri));
    }

    public ProxyImageItem(ImageItem item) {
        // Only thumbnailUrl is recovered; localPath stays null.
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

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public ProxyImageItem(Context context, String id, String parentId, String title,
                          String creator, String album) {
    }
}
