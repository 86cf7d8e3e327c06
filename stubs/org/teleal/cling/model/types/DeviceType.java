// Stand-in for the UPnP library (org.teleal.cling) that this project imports: a device type (urn:NS:device:TYPE:VERSION).
package org.teleal.cling.model.types;

public class DeviceType extends TypeUrn {

	public DeviceType(String namespace, String type, int version) {
		super(namespace, "device", type, version);
	}

	public static DeviceType valueOf(String s) throws InvalidValueException {
		String[] p = parse(s, "device");
		int version = Integer.parseInt(p[4]);
		return UDADeviceType.DEFAULT_NAMESPACE.equals(p[1]) ? new UDADeviceType(p[3], version) : new DeviceType(p[1], p[3], version);
	}
}
