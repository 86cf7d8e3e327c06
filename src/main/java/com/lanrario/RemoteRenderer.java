package com.lanrario;

import org.teleal.cling.model.meta.Device;

/**
 * Wraps a UPnP device as a DeviceInfo: the snippet holds the UDN, the email field the friendly
 * name, and website, address and city the manufacturer, model name and model number.
 */
public class RemoteRenderer implements DeviceInfo {

	private Device<?, ?, ?> device;

	public RemoteRenderer(Device<?, ?, ?> device) {
		this.device = device;
	}

	public Device<?, ?, ?> getDevice() {
		return device;
	}

	@Override
	public Object getTag() {
		return device;
	}

	@Override
	public String getSnippet() {
		return device.getIdentity().getUdn().getIdentifierString();
	}

	@Override
	public String getPhone() {
		return device.getType().getType();
	}

	@Override
	public String getAddress() {
		return device.getDetails().getModelDetails().getModelName();
	}

	@Override
	public String getCity() {
		return device.getDetails().getModelDetails().getModelNumber();
	}

	@Override
	public String getEmail() {
		return device.getDetails().getFriendlyName();
	}

	@Override
	public String getWebsite() {
		return device.getDetails().getManufacturerDetails().getManufacturer();
	}

	/**
	 * Two wrappers are equal when they wrap the same device.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof RemoteRenderer && ((RemoteRenderer) o).device.equals(device);
	}

	@Override
	public int hashCode() {
		return device.hashCode();
	}
}
