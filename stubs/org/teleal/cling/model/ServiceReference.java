// Stand-in for the UPnP library (org.teleal.cling) that this project imports: the type of ConnectionInfo's peer connection manager, which the project leaves null.
package org.teleal.cling.model;

public class ServiceReference {
}
