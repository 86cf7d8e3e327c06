// Stand-in for the UPnP library (org.teleal.cling) that this project imports: a namespaced attribute of a DIDL property element.
package org.teleal.cling.support.model;

import java.io.Serializable;

public class DIDLAttribute implements Serializable {

	private final String namespaceURI, prefix, value;

	public DIDLAttribute(String namespaceURI, String prefix, String value) {
		this.namespaceURI = namespaceURI;
		this.prefix = prefix;
		this.value = value;
	}

	public String getNamespaceURI() {
		return namespaceURI;
	}

	public String getPrefix() {
		return prefix;
	}

	public String getValue() {
		return value;
	}
}
