// Stand-in for the UPnP library (org.teleal.cling) that this project imports: a UPnP stack: registry, control point and network.
package org.teleal.cling;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.transport.Router;

public interface UpnpService {

	ControlPoint getControlPoint();

	Registry getRegistry();

	Router getRouter();

	/** Says byebye for the hosted devices and stops the network. */
	void shutdown();
}
