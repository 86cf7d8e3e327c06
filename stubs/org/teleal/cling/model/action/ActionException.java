// Stand-in for the UPnP library (org.teleal.cling) that this project imports: a failed action, with its UPnP error code.
package org.teleal.cling.model.action;

import org.teleal.cling.model.types.ErrorCode;

public class ActionException extends Exception {

	private final int errorCode;

	public ActionException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public ActionException(ErrorCode errorCode, String message) {
		this(errorCode, message, null);
	}

	public ActionException(ErrorCode errorCode, String message, Throwable cause) {
		super(errorCode.getDescription() + ". " + message, cause);
		this.errorCode = errorCode.getCode();
	}

	public int getErrorCode() {
		return errorCode;
	}
}
