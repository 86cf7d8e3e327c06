// Stand-in for the UPnP library (org.teleal.cling) that this project imports: a service manager that creates the implementation with its no-argument constructor on first use.
package org.teleal.cling.model;

import org.teleal.cling.model.meta.LocalService;

public class DefaultServiceManager<T> implements ServiceManager<T> {

	private final Class<T> serviceClass;
	private T implementation;

	/** The service is not kept: LocalService.setManager links the two. */
	public DefaultServiceManager(LocalService<T> service, Class<T> serviceClass) {
		this.serviceClass = serviceClass;
	}

	@Override
	public synchronized T getImplementation() {
		if (implementation == null) {
			try {
				implementation = serviceClass.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("Cannot create " + serviceClass.getName(), e);
			}
		}
		return implementation;
	}
}
