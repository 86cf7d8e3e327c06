// Stand-in for the UPnP library (org.teleal.cling) that this project imports: a device found on the network.
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.DeviceType;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

public class RemoteDevice extends Device<RemoteDeviceIdentity, RemoteDevice, RemoteService> {

	public RemoteDevice(RemoteDeviceIdentity identity, UDAVersion version, DeviceType type, DeviceDetails details,
			Icon[] icons, RemoteService[] services) {
		super(identity, version, type, details, icons, services == null ? new RemoteService[0] : services);
	}

	/** Resolves a URI of the description against the base URL, or else the description's own URL. */
	public URL normalizeURI(URI relativeOrAbsoluteURI) {
		URL base = getDetails() != null && getDetails().getBaseURL() != null
				? getDetails().getBaseURL() : getIdentity().getDescriptorURL();
		try {
			return new URL(base, relativeOrAbsoluteURI.toString());
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
