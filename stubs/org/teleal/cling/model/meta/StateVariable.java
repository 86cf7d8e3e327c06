// Stand-in for the UPnP library (org.teleal.cling) that this project imports: a service's state variable.
package org.teleal.cling.model.meta;

public class StateVariable<S extends Service> {

	private final String name;
	private final StateVariableTypeDetails typeDetails;
	private final boolean sendEvents;

	public StateVariable(String name, StateVariableTypeDetails typeDetails, boolean sendEvents) {
		this.name = name;
		this.typeDetails = typeDetails;
		this.sendEvents = sendEvents;
	}

	public String getName() {
		return name;
	}

	public StateVariableTypeDetails getTypeDetails() {
		return typeDetails;
	}

	public boolean isSendEvents() {
		return sendEvents;
	}
}
