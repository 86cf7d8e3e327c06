// Stand-in for the UPnP library (org.teleal.cling) that this project imports: the outputs of AVTransport GetPositionInfo.
package org.teleal.cling.support.model;

import org.teleal.cling.model.ModelUtil;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public class PositionInfo {

	private final UnsignedIntegerFourBytes track;
	private final String trackDuration, trackMetaData, trackURI, relTime, absTime;
	private final int relCount, absCount;

	public PositionInfo(long track, String trackDuration, String trackMetaData, String trackURI, String relTime, String absTime, int relCount, int absCount) {
		this.track = new UnsignedIntegerFourBytes(track);
		this.trackDuration = trackDuration;
		this.trackMetaData = trackMetaData;
		this.trackURI = trackURI;
		this.relTime = relTime;
		this.absTime = absTime;
		this.relCount = relCount;
		this.absCount = absCount;
	}

	public UnsignedIntegerFourBytes getTrack() {
		return track;
	}

	public String getTrackDuration() {
		return trackDuration;
	}

	public String getTrackMetaData() {
		return trackMetaData;
	}

	public String getTrackURI() {
		return trackURI;
	}

	public String getRelTime() {
		return relTime;
	}

	public String getAbsTime() {
		return absTime;
	}

	public int getRelCount() {
		return relCount;
	}

	public int getAbsCount() {
		return absCount;
	}

	public long getTrackDurationSeconds() {
		return ModelUtil.fromTimeString(trackDuration);
	}

	public long getTrackElapsedSeconds() {
		return ModelUtil.fromTimeString(relTime);
	}
}
