// Stand-in for the UPnP library (org.teleal.cling) that this project imports: the devices a UpnpService hosts (announced while registered) and has found (kept until byebye or max-age).
package org.teleal.cling.registry;

import org.teleal.cling.UpnpService;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.types.UDN;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@SuppressWarnings("rawtypes")
public class Registry {

	private final UpnpService upnpService;
	private final List<RegistryListener> listeners = new CopyOnWriteArrayList<RegistryListener>();
	private final Map<UDN, LocalDevice> localDevices = new LinkedHashMap<UDN, LocalDevice>();
	private final Map<UDN, RemoteDevice> remoteDevices = new LinkedHashMap<UDN, RemoteDevice>();
	private final Map<UDN, Long> expiry = new HashMap<UDN, Long>();

	public Registry(UpnpService upnpService) {
		this.upnpService = upnpService;
	}

	public void addListener(RegistryListener listener) {
		if (!listeners.contains(listener)) listeners.add(listener);
	}

	public void removeListener(RegistryListener listener) {
		listeners.remove(listener);
	}

	public void addDevice(LocalDevice device) {
		synchronized (this) {
			localDevices.put(device.getIdentity().getUdn(), device);
		}
		upnpService.getRouter().announce(device, true);
		for (RegistryListener l : listeners) l.localDeviceAdded(this, device);
	}

	public boolean removeDevice(LocalDevice device) {
		synchronized (this) {
			if (localDevices.remove(device.getIdentity().getUdn()) == null) return false;
		}
		upnpService.getRouter().announce(device, false);
		for (RegistryListener l : listeners) l.localDeviceRemoved(this, device);
		return true;
	}

	/** A found device, added or (if known) replaced; it stays for its max-age. */
	public void addDevice(RemoteDevice device) {
		boolean known;
		synchronized (this) {
			known = remoteDevices.put(device.getIdentity().getUdn(), device) != null;
			expiry.put(device.getIdentity().getUdn(), expiry(device.getIdentity().getMaxAgeSeconds()));
		}
		for (RegistryListener l : listeners)
			if (known) l.remoteDeviceUpdated(this, device);
			else l.remoteDeviceAdded(this, device);
	}

	/** A new advertisement of a found device starts its max-age again; false if the device is not known. */
	public boolean update(UDN udn, Integer maxAgeSeconds) {
		RemoteDevice device;
		synchronized (this) {
			device = remoteDevices.get(udn);
			if (device == null) return false;
			expiry.put(udn, expiry(maxAgeSeconds));
		}
		for (RegistryListener l : listeners) l.remoteDeviceUpdated(this, device);
		return true;
	}

	public boolean removeDevice(RemoteDevice device) {
		synchronized (this) {
			if (remoteDevices.remove(device.getIdentity().getUdn()) == null) return false;
			expiry.remove(device.getIdentity().getUdn());
		}
		for (RegistryListener l : listeners) l.remoteDeviceRemoved(this, device);
		return true;
	}

	public void removeAllLocalDevices() {
		for (LocalDevice d : getLocalDevices()) removeDevice(d);
	}

	public void removeAllRemoteDevices() {
		for (RemoteDevice d : getRemoteDevices()) removeDevice(d);
	}

	public synchronized Collection<LocalDevice> getLocalDevices() {
		return new ArrayList<LocalDevice>(localDevices.values());
	}

	public synchronized Collection<RemoteDevice> getRemoteDevices() {
		return new ArrayList<RemoteDevice>(remoteDevices.values());
	}

	public synchronized Collection<Device> getDevices() {
		List<Device> all = new ArrayList<Device>(localDevices.values());
		all.addAll(remoteDevices.values());
		return all;
	}

	/** Devices here have no embedded devices, so rootOnly changes nothing. */
	public synchronized LocalDevice getLocalDevice(UDN udn, boolean rootOnly) {
		return localDevices.get(udn);
	}

	public synchronized RemoteDevice getRemoteDevice(UDN udn, boolean rootOnly) {
		return remoteDevices.get(udn);
	}

	public Device getDevice(UDN udn, boolean rootOnly) {
		Device d = getLocalDevice(udn, rootOnly);
		return d != null ? d : getRemoteDevice(udn, rootOnly);
	}

	/** Maintenance (expiry, re-announcements) never pauses here, so there is nothing to resume. */
	public void resume() {
	}

	/** Removes the found devices whose max-age has run out. */
	public void maintain() {
		List<RemoteDevice> expired = new ArrayList<RemoteDevice>();
		synchronized (this) {
			for (Map.Entry<UDN, Long> e : expiry.entrySet())
				if (e.getValue() < System.currentTimeMillis()) expired.add(remoteDevices.get(e.getKey()));
		}
		for (RemoteDevice d : expired) removeDevice(d);
	}

	public void discoveryStarted(RemoteDevice device) {
		for (RegistryListener l : listeners) l.remoteDeviceDiscoveryStarted(this, device);
	}

	public void discoveryFailed(RemoteDevice device, Exception ex) {
		for (RegistryListener l : listeners) l.remoteDeviceDiscoveryFailed(this, device, ex);
	}

	private static long expiry(Integer maxAgeSeconds) {
		return System.currentTimeMillis() + 1000L * (maxAgeSeconds == null ? 1800 : maxAgeSeconds);
	}
}
