// Stand-in for the UPnP library (org.teleal.cling) that this project imports: the protocol field of a protocolInfo.
package org.teleal.cling.support.model;

public enum Protocol {
	HTTP_GET("http-get");

	private final String value;

	Protocol(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
