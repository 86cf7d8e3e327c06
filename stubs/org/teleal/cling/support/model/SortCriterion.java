// Stand-in for the UPnP library (org.teleal.cling) that this project imports: one entry of a ContentDirectory SortCriteria list, e.g. "+dc:title".
package org.teleal.cling.support.model;

import java.util.ArrayList;
import java.util.List;

public class SortCriterion {

	private final boolean ascending;
	private final String propertyName;

	public SortCriterion(boolean ascending, String propertyName) {
		this.ascending = ascending;
		this.propertyName = propertyName;
	}

	/** Parses a comma-separated SortCriteria value; an entry without a sign sorts ascending. */
	public static SortCriterion[] valueOf(String s) {
		List<SortCriterion> list = new ArrayList<SortCriterion>();
		for (String c : s == null ? new String[0] : s.split(",")) {
			c = c.trim();
			if (!c.isEmpty())
				list.add(c.charAt(0) == '+' || c.charAt(0) == '-' ? new SortCriterion(c.charAt(0) == '+', c.substring(1)) : new SortCriterion(true, c));
		}
		return list.toArray(new SortCriterion[list.size()]);
	}

	public static String toString(SortCriterion[] criteria) {
		StringBuilder sb = new StringBuilder();
		for (SortCriterion c : criteria == null ? new SortCriterion[0] : criteria)
			sb.append(sb.length() > 0 ? "," : "").append(c);
		return sb.toString();
	}

	@Override
	public String toString() {
		return (ascending ? "+" : "-") + propertyName;
	}
}
