// Stand-in for the UPnP library (org.teleal.cling) that this project imports: a device type (urn:NS:device:TYPE:VERSION).
package org.teleal.cling.model.types;

public class DeviceType {

	private final String namespace;
	private final String type;
	private final int version;

	public DeviceType(String namespace, String type, int version) {
		this.namespace = namespace;
		this.type = type;
		this.version = version;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getType() {
		return type;
	}

	public int getVersion() {
		return version;
	}

	public static DeviceType valueOf(String s) throws InvalidValueException {
		String[] p = s.trim().split(":");
		try {
			if (p.length == 5 && p[0].equalsIgnoreCase("urn") && p[2].equals("device")) {
				int version = Integer.parseInt(p[4]);
				return UDADeviceType.DEFAULT_NAMESPACE.equals(p[1]) ? new UDADeviceType(p[3], version) : new DeviceType(p[1], p[3], version);
			}
		} catch (NumberFormatException e) {
			// falls through
		}
		throw new InvalidValueException("Not a device type: " + s);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof DeviceType && toString().equals(o.toString());
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return "urn:" + namespace + ":device:" + type + ":" + version;
	}
}
