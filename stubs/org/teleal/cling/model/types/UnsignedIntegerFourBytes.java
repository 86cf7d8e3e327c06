// Stand-in for the UPnP library (org.teleal.cling) that this project imports: the UPnP four-byte unsigned integer.
package org.teleal.cling.model.types;

public final class UnsignedIntegerFourBytes extends UnsignedVariableInteger {

	public UnsignedIntegerFourBytes(long value) throws NumberFormatException {
		super(value, 4294967295L);
	}
}
