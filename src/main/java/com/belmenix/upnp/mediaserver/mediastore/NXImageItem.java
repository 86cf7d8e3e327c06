/*
 * Builds an image item through NImageItem, then clears the restricted flag. It looks up the small
 * ("SM") thumbnail URL for id and attaches it as an album-art URI tagged JPEG_TN. If the lookup
 * returns null or the URL fails to parse, no album-art property is added, though albumArtUri still
 * holds the lookup result.
 */
package com.belmenix.upnp.mediaserver.mediastore;

import android.content.Context;

import com.belmenix.upnp.UpnpUtilities;

import java.net.URI;
import java.net.URISyntaxException;

import org.teleal.cling.support.model.DIDLAttribute;
import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.Res;

public class NXImageItem extends NImageItem implements NRemoteItem {
    private static final long serialVersionUID = 1L;

    private String albumArtUri;

    public NXImageItem(Context context, String id, String parentId, String title, String creator, Res res) {
        super(context, parentId, title, "album", res);
        albumArtUri = UpnpUtilities.getImageThumbnailUrl(context, id, "SM");
        setRestricted(false);
        if(albumArtUri != null) {
            try {
                DIDLObject.Property.UPNP.ALBUM_ART_URI property = new DIDLObject.Property.UPNP.ALBUM_ART_URI(new URI(albumArtUri));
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
