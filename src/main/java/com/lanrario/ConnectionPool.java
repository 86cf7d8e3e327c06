/*
 * Keeps one shared AirDeviceConnection per device id, created on first request and reused after
 * that, so calls for one device share its socket.
 */
package com.lanrario;

import java.util.HashMap;
import java.util.Map;

public class ConnectionPool {

	static private Map<String, AirDeviceConnection> connections = new HashMap<String, AirDeviceConnection>();
	
	public static AirDeviceConnection getConnection(AirPlayDevice device){
		if(!connections.containsKey(device.getId())){
			connections.put(device.getId(), new AirDeviceConnection(device));
		}
		
		return connections.get(device.getId());
	}
	
}
