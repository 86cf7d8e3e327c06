// Stand-in for the UPnP library (org.teleal.cling) that this project imports: a person with an optional role (upnp:artist role="...").
package org.teleal.cling.support.model;

import java.io.Serializable;

public class PersonWithRole implements Serializable {

	private final String name, role;

	public PersonWithRole(String name, String role) {
		this.name = name;
		this.role = role;
	}

	public String getName() {
		return name;
	}

	public String getRole() {
		return role;
	}

	@Override
	public String toString() {
		return name;
	}
}
