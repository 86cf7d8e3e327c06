package com.lanrario;

import android.util.Log;

import com.belmenix.audio.remote.RemotePlayer;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.LinkedList;
import java.util.List;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

/**
 * Finds AirPlay receivers over mDNS (on the interface the system property airplay.interface names,
 * else the one JmDNS picks) and tells its listeners when the list changes.
 */
public class AirPlayManager {

	public interface DeviceListener {
		void onDevicesChanged(List<AirPlayDevice> airPlayDevices);
	}

	private LinkedList<AirPlayDevice> devices = new LinkedList<AirPlayDevice>();
	private LinkedList<DeviceListener> listeners = new LinkedList<DeviceListener>();

	public AirPlayManager() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				discover();
			}
		}, "AirPlayDiscovery").start();
	}

	private void discover() {
		try {
			String iface = System.getProperty("airplay.interface");
			JmDNS jmdns = (iface == null) ? JmDNS.create() : JmDNS.create(InetAddress.getByName(iface));
			jmdns.addServiceListener("_airplay._tcp.local.", new ServiceListener() {
				@Override
				public void serviceAdded(ServiceEvent event) {
					event.getDNS().requestServiceInfo(event.getType(), event.getName());
				}

				@Override
				public void serviceRemoved(ServiceEvent event) {
					synchronized (devices) {
						for (AirPlayDevice d : getDevices()) {
							if (d.getName().equals(event.getName()))
								devices.remove(d);
						}
					}
					notifyListeners();
				}

				@Override
				public void serviceResolved(ServiceEvent event) {
					ServiceInfo info = event.getInfo();
					Inet4Address[] addresses = info.getInet4Addresses();
					if (addresses.length == 0)
						return;
					try {
						// Without the host name, so that toString() gives "/a.b.c.d" as the photo URL expects.
						AirPlayDevice device = new AirPlayDevice(info.getName(),
								InetAddress.getByAddress(addresses[0].getAddress()), info.getPort());
						synchronized (devices) {
							devices.remove(device);
							devices.add(device);
						}
						notifyListeners();
					} catch (IOException e) {
						Log.e("n7.AirPlayManager", "resolve", e);
					}
				}
			});
		} catch (IOException e) {
			Log.e("n7.AirPlayManager", "mDNS failed", e);
		}
	}

	private void notifyListeners() {
		List<DeviceListener> copy;
		synchronized (listeners) {
			copy = new LinkedList<DeviceListener>(listeners);
		}
		for (DeviceListener listener : copy) {
			listener.onDevicesChanged(getDevices());
		}
	}

	public void addListener(DeviceListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	public List<AirPlayDevice> getDevices() {
		synchronized (devices) {
			return new LinkedList<AirPlayDevice>(devices);
		}
	}

	/**
	 * Call on a thread with a Looper: the player posts its callbacks there.
	 */
	public RemotePlayer connect(AirPlayDevice device) {
		return new AirPlayPlayer(device);
	}
}
