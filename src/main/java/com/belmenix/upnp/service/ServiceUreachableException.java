/*
 * Checked exception for an unreachable service, created with or without a message.
 */
package com.belmenix.upnp.service;

public class ServiceUreachableException extends Exception{


	private static final long serialVersionUID = 1L;

	public ServiceUreachableException(){
		super();
	}
	
	public ServiceUreachableException(String message){
		super(message);
	}
}
