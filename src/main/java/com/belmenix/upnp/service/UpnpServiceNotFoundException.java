/*
 * Specialises UpnpException with no-argument and message constructors, so callers can catch this
 * case separately.
 */
package com.belmenix.upnp.service;

import com.belmenix.upnp.support.UpnpException;

public class UpnpServiceNotFoundException extends UpnpException {

	private static final long serialVersionUID = 1L;
	
	public UpnpServiceNotFoundException(){
		super();
	}
	
	public UpnpServiceNotFoundException(String message){
		super(message);
	}

}
