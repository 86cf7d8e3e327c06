// Stand-in for the UPnP library (org.teleal.cling) that this project imports: the outputs of ConnectionManager GetCurrentConnectionInfo.
package org.teleal.cling.support.model;

import org.teleal.cling.model.ServiceReference;

public class ConnectionInfo {

	public enum Direction {
		Input
	}

	public enum Status {
		Unknown
	}

	private final int rcsID, avTransportID, peerConnectionID;
	private final ProtocolInfo protocolInfo;
	private final ServiceReference peerConnectionManager;
	private final Direction direction;
	private final Status connectionStatus;

	/** The connection id is not kept: no output carries it. */
	public ConnectionInfo(int connectionID, int rcsID, int avTransportID, ProtocolInfo protocolInfo,
			ServiceReference peerConnectionManager, int peerConnectionID, Direction direction, Status connectionStatus) {
		this.rcsID = rcsID;
		this.avTransportID = avTransportID;
		this.protocolInfo = protocolInfo;
		this.peerConnectionManager = peerConnectionManager;
		this.peerConnectionID = peerConnectionID;
		this.direction = direction;
		this.connectionStatus = connectionStatus;
	}

	public int getRcsID() {
		return rcsID;
	}

	public int getAvTransportID() {
		return avTransportID;
	}

	public ProtocolInfo getProtocolInfo() {
		return protocolInfo;
	}

	public ServiceReference getPeerConnectionManager() {
		return peerConnectionManager;
	}

	public int getPeerConnectionID() {
		return peerConnectionID;
	}

	public Direction getDirection() {
		return direction;
	}

	public Status getConnectionStatus() {
		return connectionStatus;
	}
}
