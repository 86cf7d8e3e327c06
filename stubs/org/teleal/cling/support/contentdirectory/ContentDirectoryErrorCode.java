// Stand-in for the UPnP library (org.teleal.cling) that this project imports: ContentDirectory error codes.
package org.teleal.cling.support.contentdirectory;

public enum ContentDirectoryErrorCode {
	CANNOT_PROCESS(720, "Cannot process the request");

	final int code;
	final String description;

	ContentDirectoryErrorCode(int code, String description) {
		this.code = code;
		this.description = description;
	}
}
