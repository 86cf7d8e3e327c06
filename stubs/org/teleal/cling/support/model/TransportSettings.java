// Stand-in for the UPnP library (org.teleal.cling) that this project imports: the result of AVTransport GetTransportSettings, named only by the project.
package org.teleal.cling.support.model;

public class TransportSettings {
}
