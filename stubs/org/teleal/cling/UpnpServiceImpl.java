// Stand-in for the UPnP library (org.teleal.cling) that this project imports: starts a UPnP stack on the network the settings name (see Router).
package org.teleal.cling;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.controlpoint.ControlPointImpl;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.registry.RegistryListener;
import org.teleal.cling.transport.Router;

import java.io.IOException;

public class UpnpServiceImpl implements UpnpService {

	private final Registry registry;
	private final Router router;
	private final ControlPoint controlPoint;

	public UpnpServiceImpl(RegistryListener... listeners) {
		registry = new Registry(this);
		for (RegistryListener l : listeners) registry.addListener(l);
		try {
			router = new Router(this);
		} catch (IOException e) {
			throw new IllegalStateException("UPnP network did not start", e);
		}
		controlPoint = new ControlPointImpl(this);
	}

	public ControlPoint getControlPoint() {
		return controlPoint;
	}

	public Registry getRegistry() {
		return registry;
	}

	public Router getRouter() {
		return router;
	}

	public void shutdown() {
		router.shutdown();
	}
}
