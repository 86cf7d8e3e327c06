// Stand-in for the UPnP library (org.teleal.cling) that this project imports: a service of a device: its type, id, actions and state variables.
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.ServiceId;
import org.teleal.cling.model.types.ServiceType;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class Service<D extends Device, S extends Service> {

	private final ServiceType serviceType;
	private final ServiceId serviceId;
	private final Map<String, Action<S>> actions = new LinkedHashMap<String, Action<S>>();
	private final Map<String, StateVariable<S>> stateVariables = new LinkedHashMap<String, StateVariable<S>>();
	private D device;

	public Service(ServiceType serviceType, ServiceId serviceId, Action<S>[] actions, StateVariable<S>[] stateVariables) {
		this.serviceType = serviceType;
		this.serviceId = serviceId;
		if (actions != null)
			for (Action<S> a : actions) {
				a.setService((S) this);
				this.actions.put(a.getName(), a);
			}
		if (stateVariables != null)
			for (StateVariable<S> v : stateVariables) this.stateVariables.put(v.getName(), v);
	}

	public ServiceType getServiceType() {
		return serviceType;
	}

	public ServiceId getServiceId() {
		return serviceId;
	}

	public Action<S> getAction(String name) {
		return actions.get(name);
	}

	public Action<S>[] getActions() {
		return actions.values().toArray(new Action[0]);
	}

	public StateVariable<S> getStateVariable(String name) {
		return stateVariables.get(name);
	}

	public Collection<StateVariable<S>> getStateVariables() {
		return stateVariables.values();
	}

	public D getDevice() {
		return device;
	}

	void setDevice(D device) {
		this.device = device;
	}
}
