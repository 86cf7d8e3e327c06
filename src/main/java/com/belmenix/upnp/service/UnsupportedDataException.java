/*
 * Checked exception whose only constructor requires a message string.
 */
package com.belmenix.upnp.service;

public class UnsupportedDataException extends Exception{

	private static final long serialVersionUID = 1L;
	
	public UnsupportedDataException(String message){
		super(message);
	}

}
