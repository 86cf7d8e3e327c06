// Stand-in for the UPnP library (org.teleal.cling) that this project imports: the UPnP four-byte unsigned integer.
package org.teleal.cling.model.types;

public final class UnsignedIntegerFourBytes extends UnsignedVariableInteger {

	public UnsignedIntegerFourBytes(long value) throws NumberFormatException {
		super(value);
	}

	public UnsignedIntegerFourBytes(String s) throws NumberFormatException {
		super(s);
	}

	@Override
	protected long getMaximum() {
		return 4294967295L;
	}
}
