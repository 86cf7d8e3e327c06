// Stand-in for the UPnP library (org.teleal.cling) that this project imports: a reference to a peer's service, the type of a
// ConnectionInfo field; the project passes none.
package org.teleal.cling.model;

public class ServiceReference {
}
