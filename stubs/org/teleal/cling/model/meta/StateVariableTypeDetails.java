// Stand-in for the UPnP library (org.teleal.cling) that this project imports: a state variable's datatype, default and allowed values.
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.Datatype;

public class StateVariableTypeDetails {

	private final Datatype datatype;
	private final String defaultValue;
	private final String[] allowedValues;
	private final StateVariableAllowedValueRange allowedValueRange;

	public StateVariableTypeDetails(Datatype datatype, String defaultValue, String[] allowedValues,
			StateVariableAllowedValueRange allowedValueRange) {
		this.datatype = datatype;
		this.defaultValue = defaultValue;
		this.allowedValues = allowedValues;
		this.allowedValueRange = allowedValueRange;
	}

	public StateVariableTypeDetails(Datatype datatype) {
		this(datatype, null, null, null);
	}

	public Datatype getDatatype() {
		return datatype;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public String[] getAllowedValues() {
		return allowedValues;
	}

	public StateVariableAllowedValueRange getAllowedValueRange() {
		return allowedValueRange;
	}
}
