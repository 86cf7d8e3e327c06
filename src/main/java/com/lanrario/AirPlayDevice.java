package com.lanrario;

import java.net.InetAddress;

/**
 * An AirPlay receiver as a DeviceInfo: its id is host:port.
 */
public class AirPlayDevice implements DeviceInfo {

	private String name;
	private InetAddress host;
	private int port;

	public AirPlayDevice(String name, InetAddress host, int port) {
		this.name = name;
		this.host = host;
		this.port = port;
	}

	public InetAddress getInetAddress() {
		return host;
	}

	public int getPort() {
		return port;
	}

	@Override
	public Object getTag() {
		return this;
	}

	@Override
	public String getId() {
		return host.getHostAddress() + ":" + port;
	}

	@Override
	public String getDeviceType() {
		return "AirPlay";
	}

	@Override
	public String getModelName() {
		return "AirPlay";
	}

	@Override
	public String getModelNumber() {
		return "Unknown";
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getManufacturer() {
		return "AirPlay";
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof AirPlayDevice && ((AirPlayDevice) o).getId().equals(getId());
	}

	@Override
	public int hashCode() {
		return getId().hashCode();
	}
}
