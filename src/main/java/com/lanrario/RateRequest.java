package com.lanrario;

public class RateRequest extends AirPlayRequest {

	public RateRequest(Double rate) {
		super("POST", "/rate?value=" + rate, null);
	}
}
