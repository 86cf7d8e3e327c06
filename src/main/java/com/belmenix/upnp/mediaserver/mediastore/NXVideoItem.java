/*
 * A video item with parent ID fixed to "15" and an AVC MP4 DLNA profile on its single resource. It
 * adds an album-art property built from the thumbnail URL of localThumb.
 */
package com.belmenix.upnp.mediaserver.mediastore;

import android.content.Context;

import com.belmenix.upnp.UpnpUtilities;

import java.net.URI;
import java.net.URISyntaxException;

import org.teleal.cling.support.model.DIDLAttribute;
import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.Protocol;
import org.teleal.cling.support.model.ProtocolInfo;
import org.teleal.cling.support.model.Res;

public class NXVideoItem extends NVideoItem {

    /**
     * Declares one fixed DLNA profile name whatever mimeType is. It hides
     * NVideoItem.createProtocolInfo and is chosen here because it is called by name in this class.
     */
    public static ProtocolInfo createProtocolInfo(String mimeType) {
        return new ProtocolInfo(Protocol.HTTP_GET, "*", mimeType,
                "DLNA.ORG_PN=AVC_MP4_BL_L3L_SD_AAC;DLNA.ORG_OP=01;DLNA.ORG_FLAGS=01700000000000000000000000000000");
    }

    public NXVideoItem(Context context, String id, String title, String creator, long size, long duration, String resolution, String mimeType, String path, String localPath, String localThumb) {
        super(context, id, "15", title, creator, size, duration, resolution + ".000", mimeType, path, localPath, localThumb,
                new Res(createProtocolInfo(mimeType), duration, resolution, localPath));
        // The thumbnail is resolved again from localThumb. A null result or a URISyntaxException
        // leaves the item without an album-art property.
        String thumbUri = UpnpUtilities.getVideoThumbnailUrl(context, localThumb);
        if(thumbUri != null) {
            try {
                DIDLObject.Property.UPNP.ALBUM_ART_URI property = new DIDLObject.Property.UPNP.ALBUM_ART_URI(new URI(thumbUri));
                property.addAttribute(new DIDLObject.Property.DLNA.PROFILE_ID(
                        new DIDLAttribute("urn:schemas-dlna-org:metadata-1-0/", "dlna", "JPEG_TN")
                ));
                addProperty(property);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
    }
}
