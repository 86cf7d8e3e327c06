// Stand-in for the UPnP library (org.teleal.cling) that this project imports: the status line of an HTTP response to a UPnP request.
package org.teleal.cling.model.message;

public class UpnpResponse {

	private final int statusCode;
	private final String statusMessage;
	private int httpMinorVersion = 1;

	public UpnpResponse(int statusCode, String statusMessage) {
		this.statusCode = statusCode;
		this.statusMessage = statusMessage;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public int getHttpMinorVersion() {
		return httpMinorVersion;
	}

	public void setHttpMinorVersion(int httpMinorVersion) {
		this.httpMinorVersion = httpMinorVersion;
	}

	public boolean isFailed() {
		return statusCode >= 300;
	}

	public String getResponseDetails() {
		return statusCode + " " + statusMessage;
	}
}
