// Stand-in for the UPnP library (org.teleal.cling) that this project imports: what the binder of AndroidUpnpServiceImpl gives its clients.
package org.teleal.cling.android;

import org.teleal.cling.controlpoint.ControlPoint;

public interface AndroidUpnpService {

	ControlPoint getControlPoint();
}
