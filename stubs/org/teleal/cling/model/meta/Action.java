// Stand-in for the UPnP library (org.teleal.cling) that this project imports: an action of a service with its arguments.
package org.teleal.cling.model.meta;

import java.util.ArrayList;
import java.util.List;

public class Action<S extends Service> {

	private final String name;
	private final ActionArgument<S>[] arguments;
	private S service;

	public Action(String name, ActionArgument<S>[] arguments) {
		this.name = name;
		this.arguments = arguments;
		for (ActionArgument<S> a : arguments) a.setAction(this);
	}

	public String getName() {
		return name;
	}

	public ActionArgument<S>[] getArguments() {
		return arguments;
	}

	public List<ActionArgument<S>> getInputArguments() {
		return arguments(ActionArgument.Direction.IN);
	}

	public List<ActionArgument<S>> getOutputArguments() {
		return arguments(ActionArgument.Direction.OUT);
	}

	private List<ActionArgument<S>> arguments(ActionArgument.Direction direction) {
		List<ActionArgument<S>> list = new ArrayList<ActionArgument<S>>();
		for (ActionArgument<S> a : arguments)
			if (a.getDirection() == direction) list.add(a);
		return list;
	}

	public ActionArgument<S> getInputArgument(String name) {
		return find(getInputArguments(), name);
	}

	public ActionArgument<S> getOutputArgument(String name) {
		return find(getOutputArguments(), name);
	}

	private ActionArgument<S> find(List<ActionArgument<S>> list, String name) {
		for (ActionArgument<S> a : list)
			if (a.isNameOrAlias(name)) return a;
		return null;
	}

	public S getService() {
		return service;
	}

	void setService(S service) {
		this.service = service;
	}
}
