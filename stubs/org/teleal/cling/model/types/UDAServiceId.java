// Stand-in for the UPnP library (org.teleal.cling) that this project imports: a service id in the UPnP forum's namespace.
package org.teleal.cling.model.types;

public class UDAServiceId extends ServiceId {

	public static final String DEFAULT_NAMESPACE = "upnp-org";

	public UDAServiceId(String id) {
		super(DEFAULT_NAMESPACE, id);
	}
}
