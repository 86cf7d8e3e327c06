package com.lanrario;

import java.net.URI;

import org.teleal.cling.model.ModelUtil;
import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.PersonWithRole;
import org.teleal.cling.support.model.item.Item;

/**
 * Library entry over a DIDL item kept under a registry id; TrackQueueItem, VideoEntry and ImageEntry
 * share it.
 */
abstract class ItemEntry implements TrackInfo {
	protected final Item item;
	private final Long itemId;

	ItemEntry(Item item, Long itemId) {
		this.item = item;
		this.itemId = itemId;
	}

	@Override
	public String getArtistName() {
		DIDLObject.Property<PersonWithRole> artist = item.getFirstProperty(DIDLObject.Property.UPNP.ARTIST.class);
		return artist != null ? artist.getValue().getName() : item.getCreator();
	}

	@Override
	public String getName() {
		return item.getTitle();
	}

	@Override
	public String getAlbumName() {
		DIDLObject.Property<String> album = item.getFirstProperty(DIDLObject.Property.UPNP.ALBUM.class);
		return album != null ? album.getValue() : null;
	}

	@Override
	public String getCoverPath() {
		DIDLObject.Property<URI> art = item.getFirstProperty(DIDLObject.Property.UPNP.ALBUM_ART_URI.class);
		return art != null ? art.getValue().toString() : null;
	}

	@Override
	public String getPath() {
		return getHttpUrl();
	}

	@Override
	public long getDuration() {
		return ModelUtil.fromTimeString(DidlUtils.getItemDuration(item)) * 1000;
	}

	@Override
	public String getFormattedDuration() {
		return TimeFormatter.formatDuration((int) getDuration());
	}

	@Override
	public Long getItemId() {
		return itemId;
	}

	@Override
	public String getHttpUrl() {
		return DidlUtils.getItemUri(item);
	}

	@Override
	public String getMimetype() {
		return item.getResources().isEmpty() ? null : item.getResources().get(0).getProtocolInfo().getContentFormat();
	}

	@Override
	public void actualizeUrl() {
	}

	@Override
	public Object getRawObject() {
		return item;
	}
}
