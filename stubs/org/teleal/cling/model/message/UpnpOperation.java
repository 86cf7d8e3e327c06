// Stand-in for the UPnP library (org.teleal.cling) that this project imports: the HTTP side of a UPnP message.
package org.teleal.cling.model.message;

public abstract class UpnpOperation {

	private int httpMinorVersion = 1;

	public int getHttpMinorVersion() {
		return httpMinorVersion;
	}

	public void setHttpMinorVersion(int httpMinorVersion) {
		this.httpMinorVersion = httpMinorVersion;
	}
}
