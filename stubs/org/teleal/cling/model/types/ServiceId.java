// Stand-in for the UPnP library (org.teleal.cling) that this project imports: a service id (urn:NS:serviceId:ID).
package org.teleal.cling.model.types;

public class ServiceId {

	private final String namespace;
	private final String id;

	public ServiceId(String namespace, String id) {
		this.namespace = namespace;
		this.id = id;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getId() {
		return id;
	}

	public static ServiceId valueOf(String s) throws InvalidValueException {
		String[] p = s.trim().split(":", 4);
		if (p.length != 4 || !p[0].equalsIgnoreCase("urn") || !p[2].equals("serviceId"))
			throw new InvalidValueException("Not a service id: " + s);
		return UDAServiceId.DEFAULT_NAMESPACE.equals(p[1]) ? new UDAServiceId(p[3]) : new ServiceId(p[1], p[3]);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ServiceId && toString().equals(o.toString());
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return "urn:" + namespace + ":serviceId:" + id;
	}
}
