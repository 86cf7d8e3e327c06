/*
 * Keeps an in-memory map from generated Long ids to TrackInfo entries built from Cling DIDL items,
 * and answers TrackRepository lookups from it. addItem assigns the next sequential id and wraps
 * the item by its type: music tracks become TrackQueueItem, videos VideoEntry, and images
 * NImageItem or ImageEntry. refresh asks every stored entry to update its URL.
 */
package com.lanrario;

import android.util.Log;

import com.belmenix.upnp.mediaserver.mediastore.NImageItem;
import com.belmenix.upnp.mediaserver.mediastore.NMusicTrack;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Set;

import org.teleal.cling.support.model.item.ImageItem;
import org.teleal.cling.support.model.item.Item;
import org.teleal.cling.support.model.item.MusicTrack;
import org.teleal.cling.support.model.item.VideoItem;

public class ItemRegistry implements TrackRepository.LibraryInterface {

	private long lastId;
	private HashMap<Long, TrackInfo> items;
	
	public ItemRegistry() {
		items = new HashMap<>();
	}
	
	@Override
	public synchronized TrackInfo getItem(Long id) {
		return items.get(id);
	}


	@Override
	public synchronized LinkedList<Long> convertIds(LinkedList<Long> items) {
		LinkedList<Long> result = new LinkedList<>();
		for (Long item: items) {
			if (this.items.get(item) != null) {
				result.add(item);
			}
		}
		return result;
	}

	@Override
	public synchronized void refresh() {
		Set<Long> ids = items.keySet();
		for (Long id : ids) {
			TrackInfo ti = items.get(id);
			ti.actualizeUrl();
		}
	}

	@Override
	public Long getItemIdByPath(String path) {
		// Path lookup yields null for every path here.
		return null;
	}
	
	/**
	 * lastId starts at 0, so the first id handed out is 1.
	 */
	public synchronized Long nextId() {
		Long result = lastId + 1;
		lastId += 1;
		return result;
	}
	
	public synchronized Long addItem(Item requestedItem) {
		Long requestedTrackId;
		// A null item yields a null id and leaves lastId unchanged.
		if (requestedItem == null) {
			requestedTrackId = null;
		} else {
			requestedTrackId = nextId();
			// An item of none of these types still uses up an id, and that id is returned although
			// nothing is stored under it.
			if (requestedItem instanceof MusicTrack) {
				TrackQueueItem musicTrack = new TrackQueueItem((MusicTrack) requestedItem, requestedTrackId);
				if (requestedItem instanceof NMusicTrack) {
					musicTrack.setLocalPath(((NMusicTrack)requestedItem).getLocalPath());
				}
				items.put(requestedTrackId, musicTrack);
			} else if (requestedItem instanceof VideoItem) {
				VideoEntry videoEntry = new VideoEntry((VideoItem) requestedItem, requestedTrackId);
				Log.d("n7.PlayerLibrary", "VideoCoverart : " + videoEntry.getCoverPath());
				items.put(requestedTrackId, videoEntry);
			} else if (requestedItem instanceof ImageItem) {
				
				if (requestedItem instanceof NImageItem) {
					NImageItem niitem = (NImageItem) requestedItem;
					((NImageItem)requestedItem).setItemId(requestedTrackId);
					items.put(requestedTrackId, niitem);
				} else {
					ImageEntry imageItem = new ImageEntry((ImageItem)requestedItem,requestedTrackId);
					items.put(requestedTrackId, imageItem);
				}
			}
		}
		return requestedTrackId;
	}
}
