// Stand-in for the UPnP library (org.teleal.cling) that this project imports: the AVTransport TransportState values.
package org.teleal.cling.support.model;

public enum TransportState {
	STOPPED, PLAYING, TRANSITIONING, PAUSED_PLAYBACK, PAUSED_RECORDING, RECORDING, NO_MEDIA_PRESENT;

	public String getValue() {
		return name();
	}
}
