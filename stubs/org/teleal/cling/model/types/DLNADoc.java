// Stand-in for the UPnP library (org.teleal.cling) that this project imports: a DLNA device class and version (e.g. DMS-1.50).
package org.teleal.cling.model.types;

public class DLNADoc {

	public enum Version {
		V1_5("1.50");

		private final String s;

		Version(String s) {
			this.s = s;
		}

		@Override
		public String toString() {
			return s;
		}
	}

	private final String devClass;
	private final String version;

	public DLNADoc(String devClass, String version) {
		this.devClass = devClass;
		this.version = version;
	}

	public DLNADoc(String devClass, Version version) {
		this(devClass, version.toString());
	}

	public String getDevClass() {
		return devClass;
	}

	public String getVersion() {
		return version;
	}

	public static DLNADoc valueOf(String s) throws InvalidValueException {
		int dash = s.lastIndexOf('-');
		if (dash < 1) throw new InvalidValueException("Not a DLNA doc: " + s);
		return new DLNADoc(s.substring(0, dash).trim(), s.substring(dash + 1).trim());
	}

	@Override
	public String toString() {
		return devClass + "-" + version;
	}
}
