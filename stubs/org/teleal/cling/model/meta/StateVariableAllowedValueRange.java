// Stand-in for the UPnP library (org.teleal.cling) that this project imports: the allowed range of a numeric state variable.
package org.teleal.cling.model.meta;

public class StateVariableAllowedValueRange {

	private final long minimum;
	private final long maximum;
	private final long step;

	public StateVariableAllowedValueRange(long minimum, long maximum, long step) {
		this.minimum = minimum;
		this.maximum = maximum;
		this.step = step;
	}

	public long getMinimum() {
		return minimum;
	}

	public long getMaximum() {
		return maximum;
	}

	public long getStep() {
		return step;
	}
}
