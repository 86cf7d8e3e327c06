// Stand-in for the UPnP library (org.teleal.cling) that this project imports: a UPnP device with its identity, details, icons and services.
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.DeviceType;
import org.teleal.cling.model.types.ServiceId;

@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class Device<DI extends DeviceIdentity, D extends Device, S extends Service> {

	private final DI identity;
	private final UDAVersion version;
	private final DeviceType type;
	private final DeviceDetails details;
	private final Icon[] icons;
	private final S[] services;

	protected Device(DI identity, UDAVersion version, DeviceType type, DeviceDetails details, Icon[] icons, S[] services) {
		this.identity = identity;
		this.version = version == null ? new UDAVersion() : version;
		this.type = type;
		this.details = details;
		this.icons = icons == null ? new Icon[0] : icons;
		this.services = services;
		for (S s : services) s.setDevice(this);
	}

	public DI getIdentity() {
		return identity;
	}

	public UDAVersion getVersion() {
		return version;
	}

	public DeviceType getType() {
		return type;
	}

	public DeviceDetails getDetails() {
		return details;
	}

	public Icon[] getIcons() {
		return icons;
	}

	public S[] getServices() {
		return services;
	}

	public S findService(ServiceId serviceId) {
		for (S s : services)
			if (s.getServiceId().equals(serviceId)) return s;
		return null;
	}

	public String getDisplayString() {
		String name = details == null ? null : details.getFriendlyName();
		return name != null ? name : type.getType() + " " + identity.getUdn().getIdentifierString();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Device && identity.equals(((Device) o).identity);
	}

	@Override
	public int hashCode() {
		return identity.hashCode();
	}
}
