// Stand-in for the UPnP library (org.teleal.cling) that this project imports: a value that does not fit its datatype.
package org.teleal.cling.model.types;

public class InvalidValueException extends RuntimeException {

	public InvalidValueException(String message) {
		super(message);
	}

	public InvalidValueException(String message, Throwable cause) {
		super(message, cause);
	}
}
