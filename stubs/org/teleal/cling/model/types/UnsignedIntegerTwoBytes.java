// Stand-in for the UPnP library (org.teleal.cling) that this project imports: the UPnP two-byte unsigned integer.
package org.teleal.cling.model.types;

public final class UnsignedIntegerTwoBytes extends UnsignedVariableInteger {

	public UnsignedIntegerTwoBytes(long value) throws NumberFormatException {
		super(value, 65535L);
	}
}
