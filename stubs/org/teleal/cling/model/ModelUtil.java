// Stand-in for the UPnP library (org.teleal.cling) that this project imports: conversions of UPnP time strings (H+:MM:SS[.F]).
package org.teleal.cling.model;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ModelUtil {

	private static final Pattern TIME = Pattern.compile("(\\d+):(\\d{1,2}):(\\d{1,2})(\\.\\d*)?");

	/** 83 gives "0:01:23". */
	public static String toTimeString(long seconds) {
		return String.format("%d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
	}

	/** Whole seconds of a time string, the fraction dropped; 0 for a value that is not a time (e.g. NOT_IMPLEMENTED). */
	public static long fromTimeString(String s) {
		Matcher m = s == null ? null : TIME.matcher(s.trim());
		if (m == null || !m.matches()) return 0;
		return Long.parseLong(m.group(1)) * 3600 + Long.parseLong(m.group(2)) * 60 + Long.parseLong(m.group(3));
	}
}
