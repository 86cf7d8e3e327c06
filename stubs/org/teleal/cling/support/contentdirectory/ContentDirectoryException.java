// Stand-in for the UPnP library (org.teleal.cling) that this project imports: a failed ContentDirectory action.
package org.teleal.cling.support.contentdirectory;

import org.teleal.cling.model.action.ActionException;

public class ContentDirectoryException extends ActionException {

	public ContentDirectoryException(ContentDirectoryErrorCode errorCode, String message) {
		super(errorCode.code, errorCode.description + ". " + message);
	}
}
