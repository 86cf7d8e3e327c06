/*
 * Extends the library connection manager service with two changes. The source protocol list it
 * reports also carries the protocols from DlnaConnectionManager. Connection info requests get a
 * fixed answer. Both overrides lock on the instance.
 */
package com.lanrario;

import org.teleal.cling.support.connectionmanager.ConnectionManagerService;
import org.teleal.cling.support.model.ConnectionInfo;
import org.teleal.cling.support.model.ProtocolInfos;

public class MediaConnectionManager extends ConnectionManagerService {

    @Override
    public synchronized ProtocolInfos getSourceProtocolInfo() {
        ProtocolInfos supportedProtocols = super.getSourceProtocolInfo();

        // The superclass may return null here, so an empty set is created to let addAll proceed.
        if (supportedProtocols == null) {
            supportedProtocols = new ProtocolInfos();
        }

        supportedProtocols.addAll(DlnaConnectionManager.getSupportedProtocols());

        return supportedProtocols;
    }

    @Override
    public synchronized ConnectionInfo getCurrentConnectionInfo(int connectionID) {
        try {
            throw new Exception();

        } catch (Exception e) {
            e.printStackTrace();
	        // The answer keeps the requested id and sets zero for both ids after it, null for both
	        // protocol values, -1 for the peer connection, Input direction and Unknown status.
	        ConnectionInfo cInfo = new ConnectionInfo(connectionID,
	                0,
	                0,
	                null,
	                null,
	                -1,
	                ConnectionInfo.Direction.Input,
	                ConnectionInfo.Status.Unknown);
	        return cInfo;
        }
    }
}
