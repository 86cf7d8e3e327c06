package com.lanrario;

import com.belmenix.audio.remote.RemotePlayer;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the AirPlay receivers found so far and tells its listeners when the list changes.
 * Discovery and the connection to a receiver come with the AirPlay work; until then the list
 * stays empty and connect gives no player.
 */
public class AirPlayManager {

	public interface DeviceListener {
		void onDevicesChanged(List<AirPlayDevice> airPlayDevices);
	}

	private LinkedList<AirPlayDevice> devices = new LinkedList<AirPlayDevice>();
	private LinkedList<DeviceListener> listeners = new LinkedList<DeviceListener>();

	public void addListener(DeviceListener listener) {
		listeners.add(listener);
	}

	public List<AirPlayDevice> getDevices() {
		return new LinkedList<AirPlayDevice>(devices);
	}

	public RemotePlayer connect(AirPlayDevice device) {
		return null;
	}
}
