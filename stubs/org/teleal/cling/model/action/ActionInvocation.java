// Stand-in for the UPnP library (org.teleal.cling) that this project imports: one call of an action: input values, then output values or a failure.
package org.teleal.cling.model.action;

import org.teleal.cling.model.meta.Action;
import org.teleal.cling.model.meta.ActionArgument;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.InvalidValueException;

import java.util.LinkedHashMap;
import java.util.Map;

@SuppressWarnings({"rawtypes", "unchecked"})
public class ActionInvocation<S extends Service> {

	private final Action<S> action;
	private final Map<String, ActionArgumentValue<S>> input = new LinkedHashMap<String, ActionArgumentValue<S>>();
	private final Map<String, ActionArgumentValue<S>> output = new LinkedHashMap<String, ActionArgumentValue<S>>();
	private ActionException failure;

	public ActionInvocation(Action<S> action) {
		if (action == null) throw new IllegalArgumentException("No action");
		this.action = action;
	}

	public Action<S> getAction() {
		return action;
	}

	public ActionArgumentValue<S>[] getInput() {
		return input.values().toArray(new ActionArgumentValue[0]);
	}

	public ActionArgumentValue<S> getInput(String name) {
		ActionArgument<S> argument = action.getInputArgument(name);
		return argument == null ? null : input.get(argument.getName());
	}

	/** The value is converted to the argument's datatype (e.g. "5" or 5L to ui4). */
	public void setInput(String name, Object value) throws InvalidValueException {
		ActionArgument<S> argument = action.getInputArgument(name);
		if (argument == null) throw new InvalidValueException("No input argument " + name + " in " + action.getName());
		input.put(argument.getName(), new ActionArgumentValue<S>(argument, value));
	}

	public ActionArgumentValue<S>[] getOutput() {
		return output.values().toArray(new ActionArgumentValue[0]);
	}

	public ActionArgumentValue<S> getOutput(String name) {
		ActionArgument<S> argument = action.getOutputArgument(name);
		return argument == null ? null : output.get(argument.getName());
	}

	public void setOutput(String name, Object value) throws InvalidValueException {
		ActionArgument<S> argument = action.getOutputArgument(name);
		if (argument == null) throw new InvalidValueException("No output argument " + name + " in " + action.getName());
		output.put(argument.getName(), new ActionArgumentValue<S>(argument, value));
	}

	public ActionException getFailure() {
		return failure;
	}

	public void setFailure(ActionException failure) {
		this.failure = failure;
	}

	@Override
	public String toString() {
		return "(" + getClass().getSimpleName() + ") " + action.getName();
	}
}
