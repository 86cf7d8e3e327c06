// Stand-in for the UPnP library (org.teleal.cling) that this project imports: a service type (urn:NS:service:TYPE:VERSION).
package org.teleal.cling.model.types;

public class ServiceType {

	private final String namespace;
	private final String type;
	private final int version;

	public ServiceType(String namespace, String type, int version) {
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

	public static ServiceType valueOf(String s) throws InvalidValueException {
		String[] p = s.trim().split(":");
		try {
			if (p.length == 5 && p[0].equalsIgnoreCase("urn") && p[2].equals("service")) {
				int version = Integer.parseInt(p[4]);
				return UDAServiceType.DEFAULT_NAMESPACE.equals(p[1]) ? new UDAServiceType(p[3], version) : new ServiceType(p[1], p[3], version);
			}
		} catch (NumberFormatException e) {
			// falls through
		}
		throw new InvalidValueException("Not a service type: " + s);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ServiceType && toString().equals(o.toString());
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return "urn:" + namespace + ":service:" + type + ":" + version;
	}
}
