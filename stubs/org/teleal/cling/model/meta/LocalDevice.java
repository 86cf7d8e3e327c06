// Stand-in for the UPnP library (org.teleal.cling) that this project imports: a device this program hosts; its details may depend on the asking control point.
package org.teleal.cling.model.meta;

import org.teleal.cling.model.ValidationException;
import org.teleal.cling.model.profile.ControlPointInfo;
import org.teleal.cling.model.profile.DeviceDetailsProvider;
import org.teleal.cling.model.types.DeviceType;

import java.util.HashSet;
import java.util.Set;

public class LocalDevice extends Device<DeviceIdentity, LocalDevice, LocalService> {

	private final DeviceDetailsProvider detailsProvider;

	public LocalDevice(DeviceIdentity identity, DeviceType type, DeviceDetailsProvider detailsProvider, DeviceDetails details,
			Icon[] icons, LocalService[] services) throws ValidationException {
		super(identity, null, type, details, icons, services == null ? new LocalService[0] : services);
		this.detailsProvider = detailsProvider;
		if (identity == null || identity.getUdn() == null || type == null || details == null)
			throw new ValidationException("Local device needs a UDN, a type and details");
		Set<Object> ids = new HashSet<Object>();
		for (LocalService s : getServices())
			if (!ids.add(s.getServiceId())) throw new ValidationException("Duplicate service id " + s.getServiceId());
	}

	public LocalDevice(DeviceIdentity identity, DeviceType type, DeviceDetails details, Icon[] icons, LocalService[] services)
			throws ValidationException {
		this(identity, type, null, details, icons, services);
	}

	/** The details given to this control point: the provider's choice, or the fixed details. */
	public DeviceDetails getDetails(ControlPointInfo info) {
		return detailsProvider != null ? detailsProvider.provide(info) : getDetails();
	}
}
