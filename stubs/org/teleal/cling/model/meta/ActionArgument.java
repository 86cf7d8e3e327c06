// Stand-in for the UPnP library (org.teleal.cling) that this project imports: an input or output argument of an action.
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.Datatype;

public class ActionArgument<S extends Service> {

	public enum Direction {
		IN, OUT
	}

	private final String name;
	private final String[] aliases;
	private final String relatedStateVariableName;
	private final Direction direction;
	private Action<S> action;

	public ActionArgument(String name, String[] aliases, String relatedStateVariableName, Direction direction) {
		this.name = name;
		this.aliases = aliases == null ? new String[0] : aliases;
		this.relatedStateVariableName = relatedStateVariableName;
		this.direction = direction;
	}

	public ActionArgument(String name, String relatedStateVariableName, Direction direction) {
		this(name, null, relatedStateVariableName, direction);
	}

	public String getName() {
		return name;
	}

	public boolean isNameOrAlias(String s) {
		if (name.equalsIgnoreCase(s)) return true;
		for (String alias : aliases)
			if (alias.equalsIgnoreCase(s)) return true;
		return false;
	}

	public String getRelatedStateVariableName() {
		return relatedStateVariableName;
	}

	public Direction getDirection() {
		return direction;
	}

	public Action<S> getAction() {
		return action;
	}

	void setAction(Action<S> action) {
		this.action = action;
	}

	/** The datatype of the related state variable; string when the service does not declare it. */
	public Datatype getDatatype() {
		Service<?, ?> service = action == null ? null : action.getService();
		StateVariable<?> variable = service == null ? null : service.getStateVariable(relatedStateVariableName);
		return variable == null ? Datatype.STRING : variable.getTypeDetails().getDatatype();
	}
}
