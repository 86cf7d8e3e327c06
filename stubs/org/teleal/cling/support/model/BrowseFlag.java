// Stand-in for the UPnP library (org.teleal.cling) that this project imports: the BrowseFlag argument of ContentDirectory Browse.
package org.teleal.cling.support.model;

public enum BrowseFlag {
	METADATA("BrowseMetadata"), DIRECT_CHILDREN("BrowseDirectChildren");

	private final String protocolString;

	BrowseFlag(String protocolString) {
		this.protocolString = protocolString;
	}

	public static BrowseFlag valueOrNullOf(String s) {
		for (BrowseFlag f : values())
			if (f.protocolString.equals(s))
				return f;
		return null;
	}

	@Override
	public String toString() {
		return protocolString;
	}
}
