// Stand-in for the UPnP library (org.teleal.cling) that this project imports: what holds the implementation object of a local service.
package org.teleal.cling.model;

public interface ServiceManager<T> {

	T getImplementation();
}
