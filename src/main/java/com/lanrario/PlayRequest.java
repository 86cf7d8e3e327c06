package com.lanrario;

public class PlayRequest extends AirPlayRequest {

	public PlayRequest(String url, double startPosition) {
		super("POST", "/play", "Content-Location: " + url + "\nStart-Position: " + startPosition);
	}
}
