// Stand-in for the UPnP library (org.teleal.cling) that this project imports: chooses the device details shown to a control point.
package org.teleal.cling.model.profile;

import org.teleal.cling.model.meta.DeviceDetails;

public interface DeviceDetailsProvider {

	DeviceDetails provide(ControlPointInfo info);
}
