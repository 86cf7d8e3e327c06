// Stand-in for the UPnP library (org.teleal.cling) that this project imports: what holds the implementation object of a local service.
package org.teleal.cling.model;

import org.teleal.cling.model.meta.LocalService;

public interface ServiceManager<T> {

	LocalService<T> getService();

	T getImplementation();
}
