package com.lanrario;

import org.teleal.cling.model.meta.Device;

/**
 * Wraps a UPnP device as a DeviceInfo: its id is the UDN; the other accessors give the friendly
 * name, device type, manufacturer, model name and model number.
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
	public String getId() {
		return device.getIdentity().getUdn().getIdentifierString();
	}

	@Override
	public String getDeviceType() {
		return device.getType().getType();
	}

	@Override
	public String getModelName() {
		return device.getDetails().getModelDetails().getModelName();
	}

	@Override
	public String getModelNumber() {
		return device.getDetails().getModelDetails().getModelNumber();
	}

	@Override
	public String getName() {
		return device.getDetails().getFriendlyName();
	}

	@Override
	public String getManufacturer() {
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
