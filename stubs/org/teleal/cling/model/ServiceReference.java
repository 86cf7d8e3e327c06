// Stand-in for the UPnP library (org.teleal.cling) that this project imports: a reference to a service of a device (UDN/serviceId).
package org.teleal.cling.model;

import org.teleal.cling.model.types.ServiceId;
import org.teleal.cling.model.types.UDN;

public class ServiceReference {

	private final UDN udn;
	private final ServiceId serviceId;

	public ServiceReference(UDN udn, ServiceId serviceId) {
		this.udn = udn;
		this.serviceId = serviceId;
	}

	/** Reads "uuid:.../urn:...:serviceId:..."; an empty string gives an empty reference. */
	public ServiceReference(String s) {
		int slash = s.indexOf('/');
		this.udn = slash < 0 ? null : UDN.valueOf(s.substring(0, slash));
		this.serviceId = slash < 0 ? null : ServiceId.valueOf(s.substring(slash + 1));
	}

	public UDN getUdn() {
		return udn;
	}

	public ServiceId getServiceId() {
		return serviceId;
	}

	@Override
	public String toString() {
		return udn == null || serviceId == null ? "" : udn + "/" + serviceId;
	}
}
