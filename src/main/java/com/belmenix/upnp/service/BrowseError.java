/*
 * Carries the reason a browse failed: a connection error or no content.
 */
package com.belmenix.upnp.service;

public class BrowseError {

	private Status status;

	public enum Status {
		ConnectionError, NoContent
	}

	public BrowseError(Status status) {
		this.status = status;
	}

	public Status getStatus() {
		return status;
	}

}
