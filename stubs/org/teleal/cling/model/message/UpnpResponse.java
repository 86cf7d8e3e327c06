// Stand-in for the UPnP library (org.teleal.cling) that this project imports: the status line of an HTTP response to a UPnP request.
package org.teleal.cling.model.message;

public class UpnpResponse extends UpnpOperation {

	private final int statusCode;
	private final String statusMessage;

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

	public boolean isFailed() {
		return statusCode >= 300;
	}

	public String getResponseDetails() {
		return statusCode + " " + statusMessage;
	}

	@Override
	public String toString() {
		return "HTTP/1." + getHttpMinorVersion() + " " + getResponseDetails();
	}
}
