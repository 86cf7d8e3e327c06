// Stand-in for the UPnP library (org.teleal.cling) that this project imports: what the binder of AndroidUpnpServiceImpl gives its clients.
package org.teleal.cling.android;

import org.teleal.cling.UpnpService;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;

public interface AndroidUpnpService {

	UpnpService get();

	Registry getRegistry();

	ControlPoint getControlPoint();
}
