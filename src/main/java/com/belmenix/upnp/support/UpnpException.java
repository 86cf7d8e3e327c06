/*
 * Checked exception with an optional message, extended by UpnpDeviceNotFoundException.
 */
package com.belmenix.upnp.support;

public class UpnpException extends Exception {
	private static final long serialVersionUID = 1L;

	public UpnpException() {
		super();
	}
	
	public UpnpException(String message) {
		super(message);
	}
}
