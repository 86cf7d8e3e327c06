// Stand-in for the UPnP library (org.teleal.cling) that this project imports: the value of one argument of an action invocation.
package org.teleal.cling.model.action;

import org.teleal.cling.model.VariableValue;
import org.teleal.cling.model.meta.ActionArgument;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.InvalidValueException;

@SuppressWarnings("rawtypes")
public class ActionArgumentValue<S extends Service> extends VariableValue {

	public ActionArgumentValue(ActionArgument<S> argument, Object value) throws InvalidValueException {
		super(argument.getDatatype(), value);
	}
}
