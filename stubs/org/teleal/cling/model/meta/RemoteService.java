// Stand-in for the UPnP library (org.teleal.cling) that this project imports: a service of a device found on the network, with its URLs.
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.ServiceId;
import org.teleal.cling.model.types.ServiceType;

import java.net.URI;

public class RemoteService extends Service<RemoteDevice, RemoteService> {

	private final URI descriptorURI;
	private final URI controlURI;
	private final URI eventSubscriptionURI;

	public RemoteService(ServiceType serviceType, ServiceId serviceId, URI descriptorURI, URI controlURI,
			URI eventSubscriptionURI, Action<RemoteService>[] actions, StateVariable<RemoteService>[] stateVariables) {
		super(serviceType, serviceId, actions, stateVariables);
		this.descriptorURI = descriptorURI;
		this.controlURI = controlURI;
		this.eventSubscriptionURI = eventSubscriptionURI;
	}

	public URI getDescriptorURI() {
		return descriptorURI;
	}

	public URI getControlURI() {
		return controlURI;
	}

	public URI getEventSubscriptionURI() {
		return eventSubscriptionURI;
	}
}
