// Stand-in for the utility library (org.teleal.common) that the UPnP library brings: a MIME type value.
package org.teleal.common.util;

import java.io.Serializable;

public class MimeType implements Serializable {

	private final String type, subtype, params;

	private MimeType(String type, String subtype, String params) {
		this.type = type;
		this.subtype = subtype;
		this.params = params;
	}

	/** "type/subtype;params"; a lone "*" is the wildcard type. */
	public static MimeType valueOf(String s) {
		if (s == null || s.trim().isEmpty())
			throw new IllegalArgumentException("No MIME type: " + s);
		s = s.trim();
		int semi = s.indexOf(';');
		String params = semi < 0 ? null : s.substring(semi + 1).trim();
		String t = semi < 0 ? s : s.substring(0, semi).trim();
		int slash = t.indexOf('/');
		if (slash < 0 && !t.equals("*"))
			throw new IllegalArgumentException("Invalid MIME type: " + s);
		return slash < 0 ? new MimeType("*", "*", params)
				: new MimeType(t.substring(0, slash), t.substring(slash + 1), params);
	}

	@Override
	public String toString() {
		return type + "/" + subtype + (params == null ? "" : ";" + params);
	}
}
