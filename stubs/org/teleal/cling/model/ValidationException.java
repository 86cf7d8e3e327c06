// Stand-in for the UPnP library (org.teleal.cling) that this project imports: a device or service model that is not valid.
package org.teleal.cling.model;

public class ValidationException extends Exception {

	public ValidationException(String message) {
		super(message);
	}
}
