// Stand-in for the UPnP library (org.teleal.cling) that this project imports: the outputs of AVTransport GetTransportInfo.
package org.teleal.cling.support.model;

public class TransportInfo {

	private final TransportState currentTransportState;

	public TransportInfo(TransportState currentTransportState) {
		this.currentTransportState = currentTransportState;
	}

	public TransportState getCurrentTransportState() {
		return currentTransportState;
	}
}
