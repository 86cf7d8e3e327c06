package com.lanrario;

import org.teleal.cling.support.model.item.MusicTrack;

public interface MusicEntry extends TrackInfo {
	public MusicTrack getMusicTrack();
}
