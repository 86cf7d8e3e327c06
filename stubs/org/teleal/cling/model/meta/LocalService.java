// Stand-in for the UPnP library (org.teleal.cling) that this project imports: a service this device hosts; each action has an executor and the manager gives the implementation.
package org.teleal.cling.model.meta;

import org.teleal.cling.model.ServiceManager;
import org.teleal.cling.model.action.ActionExecutor;
import org.teleal.cling.model.types.ServiceId;
import org.teleal.cling.model.types.ServiceType;

import java.util.Map;

@SuppressWarnings("rawtypes")
public class LocalService<T> extends Service<LocalDevice, LocalService> {

	private final Map<Action<LocalService>, ActionExecutor> actionExecutors;
	private ServiceManager<T> manager;

	@SuppressWarnings("unchecked")
	public LocalService(ServiceType serviceType, ServiceId serviceId, Map<Action<LocalService>, ActionExecutor> actionExecutors,
			StateVariable<LocalService>[] stateVariables) {
		super(serviceType, serviceId, actionExecutors.keySet().toArray(new Action[0]), stateVariables);
		this.actionExecutors = actionExecutors;
	}

	public ActionExecutor getExecutor(Action<?> action) {
		return actionExecutors.get(action);
	}

	public ServiceManager<T> getManager() {
		return manager;
	}

	public void setManager(ServiceManager<T> manager) {
		this.manager = manager;
	}
}
