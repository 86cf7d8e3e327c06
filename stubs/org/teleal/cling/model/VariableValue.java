// Stand-in for the UPnP library (org.teleal.cling) that this project imports: a value held in the Java type of its datatype.
package org.teleal.cling.model;

import org.teleal.cling.model.types.Datatype;
import org.teleal.cling.model.types.InvalidValueException;

public class VariableValue {

	private final Datatype datatype;
	private final Object value;

	public VariableValue(Datatype datatype, Object value) throws InvalidValueException {
		this.datatype = datatype;
		this.value = datatype.convert(value);
	}

	public Object getValue() {
		return value;
	}

	/** The string form sent on the wire. */
	@Override
	public String toString() {
		return datatype.format(value);
	}
}
