package com.lanrario;

import org.teleal.cling.support.model.item.MusicTrack;

/**
 * Library entry for a music track. It plays from its local file when one is set, otherwise from
 * the track's first resource.
 */
public class TrackQueueItem extends ItemEntry implements MusicEntry {
	private String localPath;

	public TrackQueueItem(MusicTrack track, Long itemId) {
		super(track, itemId);
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	@Override
	public String getPath() {
		return localPath != null ? localPath : getHttpUrl();
	}

	@Override
	public MusicTrack getMusicTrack() {
		return (MusicTrack) item;
	}

	/** The track as a DIDL-Lite document. */
	public String getMetadata() {
		return DidlUtils.itemToXml(item);
	}
}
