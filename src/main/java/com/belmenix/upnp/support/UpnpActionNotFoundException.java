/*
 * Checked exception carrying a message; it extends Exception directly, so a catch of UpnpException
 * misses it.
 */
package com.belmenix.upnp.support;

public class UpnpActionNotFoundException extends Exception {
	private static final long serialVersionUID = 1L;

	public UpnpActionNotFoundException(String message) {
		super(message);
	}
}
