package com.lanrario;

public class StopRequest extends AirPlayRequest {

	public StopRequest() {
		super("POST", "/stop", null);
	}
}
