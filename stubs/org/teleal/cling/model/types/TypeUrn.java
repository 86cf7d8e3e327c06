// Stand-in for the UPnP library (org.teleal.cling) that this project imports: what DeviceType and ServiceType share (urn:NS:KIND:TYPE:VERSION).
package org.teleal.cling.model.types;

abstract class TypeUrn {

	private final String namespace;
	private final String kind;
	private final String type;
	private final int version;

	TypeUrn(String namespace, String kind, String type, int version) {
		this.namespace = namespace;
		this.kind = kind;
		this.type = type;
		this.version = version;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getType() {
		return type;
	}

	public int getVersion() {
		return version;
	}

	/** The parts of "urn:NS:KIND:TYPE:VERSION"; p[4] is a number. */
	static String[] parse(String s, String kind) throws InvalidValueException {
		String[] p = s.trim().split(":");
		try {
			if (p.length == 5 && p[0].equalsIgnoreCase("urn") && p[2].equals(kind)) {
				Integer.parseInt(p[4]);
				return p;
			}
		} catch (NumberFormatException e) {
			// falls through
		}
		throw new InvalidValueException("Not a " + kind + " type: " + s);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof TypeUrn && toString().equals(o.toString());
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return "urn:" + namespace + ":" + kind + ":" + type + ":" + version;
	}
}
