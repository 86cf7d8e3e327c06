/*
 * Builds photo items for the media server and keeps the values its NRemoteItem and TrackInfo
 * getters return. The first constructor derives the object ID and the stream URL from a numeric id
 * and fills every field. The other constructors copy an existing ImageItem or add one given
 * resource, and leave most fields unset. actualizeUrl later rewrites each resource URL to the
 * current local address.
 */
package com.belmenix.upnp.mediaserver.mediastore;

import android.content.Context;
import android.net.Uri;

import com.belmenix.upnp.BaseApplication;
import com.belmenix.upnp.UpnpUtilities;
import com.belmenix.upnp.mediaserver.IMediaLoader;
import com.lanrario.DidlUtils;
import com.lanrario.TrackInfo;

import java.util.List;

import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.Protocol;
import org.teleal.cling.support.model.ProtocolInfo;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.item.ImageItem;
import org.teleal.cling.support.model.item.Photo;
import org.teleal.common.util.MimeType;

/**
 * Photo item that carries a full-size JPEG resource plus three thumbnail resources, and exposes
 * them through the NRemoteItem and TrackInfo views.
 */
public class NImageItem extends Photo implements NRemoteItem, TrackInfo {

	private static final long serialVersionUID = 1L;

	/**
	 * These shared thumbnail protocols differ only in their PN profile. The full-size resource
	 * builds its own protocol in the constructor with the JPEG_LRG profile.
	 */
	public static final ProtocolInfo protocolSm = new ProtocolInfo(Protocol.HTTP_GET, "*", "image/jpeg",
			"DLNA.ORG_PN=JPEG_SM;DLNA.ORG_CI=1;DLNA.ORG_FLAGS=00F00000000000000000000000000000");

	public static final ProtocolInfo protocolMed = new ProtocolInfo(Protocol.HTTP_GET, "*", "image/jpeg",
			"DLNA.ORG_PN=JPEG_MED;DLNA.ORG_CI=1;DLNA.ORG_FLAGS=00F00000000000000000000000000000");

	public static final ProtocolInfo protocolTn = new ProtocolInfo(Protocol.HTTP_GET, "*", "image/jpeg",
			"DLNA.ORG_PN=JPEG_TN;DLNA.ORG_CI=1;DLNA.ORG_FLAGS=00F00000000000000000000000000000");

	/**
	 * The stream URL of the full-size resource, set only by the id-based constructor.
	 */
	private String path;

	/**
	 * After the id-based constructor this holds the TN URL, because it is reassigned for each
	 * size. The copy constructor sets it from album art instead.
	 */
	private String thumbnailUrl;

	/**
	 * Holds the MED thumbnail URL.
	 */
	private String coverPath;

	private String localPath;

	private String thumbnailLocalPath;

	private String artistName;

	private Long itemId;

	private long duration;

	private String mimetype;

	/**
	 * Resources are added in the order full size, SM, MED, TN. The mimetype argument goes to
	 * buildStreamUrl and the getter, but the full-size protocol always declares image/jpeg.
	 */
	public NImageItem(Context context, Long id, String parentID, String nome, String caminho, Long tamanho,
			String mimetype) {
		// A null id becomes the text "null" inside the object ID, because it is concatenated into
		// a string.
		super(DidlUtils.imageUri(id + ""), parentID, nome, caminho, nome);
		this.setRestricted(true);
		String profile = "JPEG_LRG";
		String param = "" + id;
		ProtocolInfo protocol = new ProtocolInfo(Protocol.HTTP_GET, "*",
				"image/jpeg",
				"DLNA.ORG_PN=" + profile + ";DLNA.ORG_CI=0;DLNA.ORG_FLAGS=00F00000000000000000000000000000");
		path = UpnpUtilities.buildStreamUrl(context, id + "", IMediaLoader.MediaType.image, mimetype, "image");
		Res item = new Res(protocol, tamanho, path);
		this.addResource(item);

		itemId = id;
		artistName = "me";
		duration = 0;
		this.mimetype = mimetype;

		// One ThumbUrl is wrapped with three size tags, giving three URLs that share a base.
		UpnpUtilities.ThumbUrl thumbUrl = UpnpUtilities.getThumbUrl(context, param);
		this.thumbnailUrl = thumbUrl.wrap("SM");
		item = new Res(protocolSm, thumbnailUrl);
		this.addResource(item);

		thumbnailUrl = thumbUrl.wrap("MED");
		item = new Res(protocolMed, thumbnailUrl);
		this.addResource(item);
		// Captures the MED URL before thumbnailUrl is overwritten with the TN URL.
		coverPath = thumbnailUrl;

		thumbnailUrl = thumbUrl.wrap("TN");
		item = new Res(protocolTn, thumbnailUrl);
		this.addResource(item);
	}

	/**
	 * Copies the base item. Only thumbnailUrl is taken from the first album-art property; path,
	 * cover, mimetype and itemId stay unset.
	 */
	public NImageItem(ImageItem itemBase) {
		super(itemBase);

		Property itemProp = itemBase.getFirstProperty(DIDLObject.Property.UPNP.ALBUM_ART_URI.class);
		if (itemProp != null)
			this.thumbnailUrl = itemProp.getValue().toString();

	}

	@Override
	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public NImageItem(Context context, String imageUri, String parentID, String name, Res res) {
		super(DidlUtils.imageUri(imageUri), parentID, name, "Me", "album", res);

	}

	/**
	 * The creator argument is parsed as the resource's MIME type, while caminho fills the creator
	 * slot of the superclass.
	 */
	public NImageItem(Context context, String id, String parentID, String nome, String caminho, String creator,
			String image, Long tamanho) {
		super(id, parentID, nome, caminho, "album", null);

		Res item = new Res(MimeType.valueOf(creator), tamanho, image);
		this.addResource(item);
	}

	public void setItemId(Long itemId) {
		this.itemId = itemId;
	}

	@Override
	public String getLocalPath() {
		return localPath;
	}

	@Override
	public void setLocalPath(String localPath) {
		this.localPath = localPath;

	}

	public void setThumbnailLocalPath(String thumbPath) {
		this.thumbnailLocalPath = thumbPath;
	}

	public String getThumbnailLocalPath() {
		return this.thumbnailLocalPath;
	}

	// The arguments are ignored; this leaves an empty item.
	public NImageItem(Context context, String id, String parentID, String title, String creator, String album) {
	}

	@Override
	public Long getItemId() {
		return itemId;
	}

	/**
	 * The name is fixed, the album is empty, and getHttpUrl and getFormattedDuration return null.
	 */
	@Override
	public String getName() {
		return "Picture";
	}

	@Override
	public String getAlbumName() {
		return "";
	}

	@Override
	public String getArtistName() {
		return artistName;
	}

	@Override
	public String getPath() {
		return path;
	}

	@Override
	public String getHttpUrl() {
		return null;
	}

	@Override
	public long getDuration() {
		return duration;
	}

	@Override
	public String getCoverPath() {
		return coverPath;
	}

	@Override
	public Object getRawObject() {
		return this;
	}

	@Override
	public String getMimetype() {
		return mimetype;
	}

	@Override
	public String getFormattedDuration() {
		return null;
	}

	@Override
	public void actualizeUrl() {
		// For each resource, the host:port/ fragment is replaced by the local IP followed by
		// getHostPort, so that value must supply the colon, port and trailing slash. A URL with no
		// port yields a ":-1/" fragment that is not found, leaving it unchanged.
		List<Res> resList = getResources();
		for (Res res : resList) {
			try {
				Uri uri = Uri.parse(res.getValue());
				String frag = "" + uri.getHost() + ":" + uri.getPort() + "/";
				String newUrl = uri.toString().replace(
						frag,
						UpnpUtilities.getNetworkManager().getLocalIp(BaseApplication.getAppContext())
								+ UpnpUtilities.getNetworkManager().getHostPort());
				res.setValue(newUrl);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
