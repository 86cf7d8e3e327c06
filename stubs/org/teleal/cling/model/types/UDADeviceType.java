// Stand-in for the UPnP library (org.teleal.cling) that this project imports: a device type in the UPnP forum's schema namespace.
package org.teleal.cling.model.types;

public class UDADeviceType extends DeviceType {

	public static final String DEFAULT_NAMESPACE = "schemas-upnp-org";

	public UDADeviceType(String type, int version) {
		super(DEFAULT_NAMESPACE, type, version);
	}
}
