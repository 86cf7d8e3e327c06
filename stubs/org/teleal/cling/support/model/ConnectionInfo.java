// Stand-in for the UPnP library (org.teleal.cling) that this project imports: the outputs of ConnectionManager GetCurrentConnectionInfo.
package org.teleal.cling.support.model;

import org.teleal.cling.model.ServiceReference;

public class ConnectionInfo {

	public enum Direction {
		Output, Input
	}

	public enum Status {
		OK, ContentFormatMismatch, InsufficientBandwidth, UnreliableChannel, Unknown
	}

	private final int connectionID, rcsID, avTransportID, peerConnectionID;
	private final ProtocolInfo protocolInfo;
	private final ServiceReference peerConnectionManager;
	private final Direction direction;
	private final Status connectionStatus;

	public ConnectionInfo(int connectionID, int rcsID, int avTransportID, ProtocolInfo protocolInfo,
			ServiceReference peerConnectionManager, int peerConnectionID, Direction direction, Status connectionStatus) {
		this.connectionID = connectionID;
		this.rcsID = rcsID;
		this.avTransportID = avTransportID;
		this.protocolInfo = protocolInfo;
		this.peerConnectionManager = peerConnectionManager;
		this.peerConnectionID = peerConnectionID;
		this.direction = direction;
		this.connectionStatus = connectionStatus;
	}

	public int getConnectionID() {
		return connectionID;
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
