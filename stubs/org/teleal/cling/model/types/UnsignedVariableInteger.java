// Stand-in for the UPnP library (org.teleal.cling) that this project imports: unsigned UPnP integers (ui2, ui4).
package org.teleal.cling.model.types;

public abstract class UnsignedVariableInteger {

	private final Long value;

	protected UnsignedVariableInteger(long value, long maximum) throws NumberFormatException {
		if (value < 0 || value > maximum)
			throw new NumberFormatException("Value out of range for " + getClass().getSimpleName() + ": " + value);
		this.value = value;
	}

	public Long getValue() {
		return value;
	}

	@Override
	public String toString() {
		return value.toString();
	}
}
