// Stand-in for the UPnP library (org.teleal.cling) that this project imports: unsigned UPnP integers (ui2, ui4).
package org.teleal.cling.model.types;

public abstract class UnsignedVariableInteger {

	private final Long value;

	protected UnsignedVariableInteger(long value) throws NumberFormatException {
		if (value < 0 || value > getMaximum())
			throw new NumberFormatException("Value out of range for " + getClass().getSimpleName() + ": " + value);
		this.value = value;
	}

	protected UnsignedVariableInteger(String s) throws NumberFormatException {
		this(Long.parseLong(s.trim()));
	}

	protected abstract long getMaximum();

	public Long getValue() {
		return value;
	}

	@Override
	public String toString() {
		return value.toString();
	}
}
