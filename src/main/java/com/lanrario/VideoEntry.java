package com.lanrario;

import org.teleal.cling.support.model.item.VideoItem;

public class VideoEntry extends ItemEntry {

	public VideoEntry(VideoItem video, Long itemId) {
		super(video, itemId);
	}

	public VideoItem getVideoItem() {
		return (VideoItem) item;
	}
}
