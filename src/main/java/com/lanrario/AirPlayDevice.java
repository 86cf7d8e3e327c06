package com.lanrario;

import java.net.InetAddress;

/**
 * An AirPlay receiver as a DeviceInfo: the snippet holds host:port and the email field the name.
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
	public String getSnippet() {
		return host.getHostAddress() + ":" + port;
	}

	@Override
	public String getPhone() {
		return "AirPlay";
	}

	@Override
	public String getAddress() {
		return "AirPlay";
	}

	@Override
	public String getCity() {
		return "Unknown";
	}

	@Override
	public String getEmail() {
		return name;
	}

	@Override
	public String getWebsite() {
		return "AirPlay";
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof AirPlayDevice && ((AirPlayDevice) o).getSnippet().equals(getSnippet());
	}

	@Override
	public int hashCode() {
		return getSnippet().hashCode();
	}
}
