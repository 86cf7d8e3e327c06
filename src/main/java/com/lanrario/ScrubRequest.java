package com.lanrario;

/**
 * Without a position it asks for the playback position and duration; with one it seeks there (seconds).
 */
public class ScrubRequest extends AirPlayRequest {

	public ScrubRequest() {
		super("GET", "/scrub", null);
	}

	public ScrubRequest(double position) {
		super("POST", "/scrub?position=" + position, null);
	}
}
