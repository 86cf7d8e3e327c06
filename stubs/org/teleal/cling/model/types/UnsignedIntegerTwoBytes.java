// Stand-in for the UPnP library (org.teleal.cling) that this project imports: the UPnP two-byte unsigned integer.
package org.teleal.cling.model.types;

public final class UnsignedIntegerTwoBytes extends UnsignedVariableInteger {

	public UnsignedIntegerTwoBytes(long value) throws NumberFormatException {
		super(value);
	}

	public UnsignedIntegerTwoBytes(String s) throws NumberFormatException {
		super(s);
	}

	@Override
	protected long getMaximum() {
		return 65535L;
	}
}
