// Stand-in for the UPnP library (org.teleal.cling) that this project imports: the ConnectionManager:1 service with the source and sink protocol lists.
package org.teleal.cling.support.connectionmanager;

import org.teleal.cling.binding.annotations.UpnpAction;
import org.teleal.cling.binding.annotations.UpnpInputArgument;
import org.teleal.cling.binding.annotations.UpnpOutputArgument;
import org.teleal.cling.binding.annotations.UpnpService;
import org.teleal.cling.binding.annotations.UpnpServiceId;
import org.teleal.cling.binding.annotations.UpnpServiceType;
import org.teleal.cling.model.action.ActionException;
import org.teleal.cling.support.model.ConnectionInfo;
import org.teleal.cling.support.model.ProtocolInfos;

@UpnpService(serviceId = @UpnpServiceId("ConnectionManager"), serviceType = @UpnpServiceType("ConnectionManager"))
public class ConnectionManagerService {

	private final ProtocolInfos sourceProtocolInfo = new ProtocolInfos();
	private final ProtocolInfos sinkProtocolInfo = new ProtocolInfos();

	@UpnpAction(out = {
			@UpnpOutputArgument(name = "Source", stateVariable = "SourceProtocolInfo", getterName = "getSourceProtocolInfo"),
			@UpnpOutputArgument(name = "Sink", stateVariable = "SinkProtocolInfo", getterName = "getSinkProtocolInfo")})
	public void getProtocolInfo() {
	}

	/** A copy, which a subclass may extend. */
	public synchronized ProtocolInfos getSourceProtocolInfo() {
		ProtocolInfos infos = new ProtocolInfos();
		infos.addAll(sourceProtocolInfo);
		return infos;
	}

	public synchronized ProtocolInfos getSinkProtocolInfo() {
		ProtocolInfos infos = new ProtocolInfos();
		infos.addAll(sinkProtocolInfo);
		return infos;
	}

	@UpnpAction(out = @UpnpOutputArgument(name = "ConnectionIDs", stateVariable = "CurrentConnectionIDs"))
	public String getCurrentConnectionIDs() {
		return "0";
	}

	/** Only the default connection 0 exists. */
	@UpnpAction(out = {
			@UpnpOutputArgument(name = "RcsID", getterName = "getRcsID"),
			@UpnpOutputArgument(name = "AVTransportID", getterName = "getAvTransportID"),
			@UpnpOutputArgument(name = "ProtocolInfo", getterName = "getProtocolInfo"),
			@UpnpOutputArgument(name = "PeerConnectionManager", stateVariable = "A_ARG_TYPE_ConnectionManager", getterName = "getPeerConnectionManager"),
			@UpnpOutputArgument(name = "PeerConnectionID", stateVariable = "A_ARG_TYPE_ConnectionID", getterName = "getPeerConnectionID"),
			@UpnpOutputArgument(name = "Direction", getterName = "getDirection"),
			@UpnpOutputArgument(name = "Status", stateVariable = "A_ARG_TYPE_ConnectionStatus", getterName = "getConnectionStatus")})
	public synchronized ConnectionInfo getCurrentConnectionInfo(@UpnpInputArgument(name = "ConnectionID") int connectionId)
			throws ActionException {
		if (connectionId != 0) throw new ActionException(706, "Invalid connection reference " + connectionId);
		return new ConnectionInfo(0, 0, 0, null, null, -1, ConnectionInfo.Direction.Input, ConnectionInfo.Status.Unknown);
	}
}
