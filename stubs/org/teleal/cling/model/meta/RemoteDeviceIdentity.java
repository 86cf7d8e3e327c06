// Stand-in for the UPnP library (org.teleal.cling) that this project imports: the identity of a discovered device, with the URL of its description.
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.UDN;

import java.net.URL;

public class RemoteDeviceIdentity extends DeviceIdentity {

	private final URL descriptorURL;

	public RemoteDeviceIdentity(UDN udn, Integer maxAgeSeconds, URL descriptorURL) {
		super(udn, maxAgeSeconds);
		this.descriptorURL = descriptorURL;
	}

	public URL getDescriptorURL() {
		return descriptorURL;
	}
}
