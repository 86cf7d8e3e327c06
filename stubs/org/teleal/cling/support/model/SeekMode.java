// Stand-in for the UPnP library (org.teleal.cling) that this project imports: the Unit argument of AVTransport Seek.
package org.teleal.cling.support.model;

public enum SeekMode {
	REL_TIME
}
