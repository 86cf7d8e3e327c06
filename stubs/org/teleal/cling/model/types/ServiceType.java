// Stand-in for the UPnP library (org.teleal.cling) that this project imports: a service type (urn:NS:service:TYPE:VERSION).
package org.teleal.cling.model.types;

public class ServiceType extends TypeUrn {

	public ServiceType(String namespace, String type, int version) {
		super(namespace, "service", type, version);
	}

	public static ServiceType valueOf(String s) throws InvalidValueException {
		String[] p = parse(s, "service");
		int version = Integer.parseInt(p[4]);
		return UDAServiceType.DEFAULT_NAMESPACE.equals(p[1]) ? new UDAServiceType(p[3], version) : new ServiceType(p[1], p[3], version);
	}
}
