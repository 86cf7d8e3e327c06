// Stand-in for the UPnP library (org.teleal.cling) that this project imports: DLNA capabilities (a comma-separated list).
package org.teleal.cling.model.types;

public class DLNACaps {

	private final String[] caps;

	public DLNACaps(String[] caps) {
		this.caps = caps;
	}

	public String[] getCaps() {
		return caps;
	}

	public static DLNACaps valueOf(String s) {
		return new DLNACaps(s.trim().isEmpty() ? new String[0] : s.trim().split("\\s*,\\s*"));
	}

	@Override
	public String toString() {
		return String.join(",", caps);
	}
}
