// Stand-in for the UPnP library (org.teleal.cling) that this project imports: a service of a device found on the network, with its URLs.
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.ServiceId;
import org.teleal.cling.model.types.ServiceType;

import java.net.URI;

public class RemoteService extends Service<RemoteDevice, RemoteService> {

	private final URI controlURI;

	public RemoteService(ServiceType serviceType, ServiceId serviceId, URI controlURI, Action<RemoteService>[] actions,
			StateVariable<RemoteService>[] stateVariables) {
		super(serviceType, serviceId, actions, stateVariables);
		this.controlURI = controlURI;
	}

	public URI getControlURI() {
		return controlURI;
	}
}
