// Stand-in for the UPnP library (org.teleal.cling) that this project imports: a service type in the UPnP forum's schema namespace.
package org.teleal.cling.model.types;

public class UDAServiceType extends ServiceType {

	public static final String DEFAULT_NAMESPACE = "schemas-upnp-org";

	public UDAServiceType(String type, int version) {
		super(DEFAULT_NAMESPACE, type, version);
	}
}
