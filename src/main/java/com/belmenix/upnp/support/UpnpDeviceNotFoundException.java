/*
 * Checked exception carrying a message; as a UpnpException subclass, it is caught by UpnpException
 * handlers.
 */
package com.belmenix.upnp.support;

public class UpnpDeviceNotFoundException extends UpnpException {
	private static final long serialVersionUID = 1L;

	public UpnpDeviceNotFoundException(String message) {
		super(message);
	}
}
