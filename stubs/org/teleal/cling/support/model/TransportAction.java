// Stand-in for the UPnP library (org.teleal.cling) that this project imports: the actions listed by AVTransport GetCurrentTransportActions.
package org.teleal.cling.support.model;

import java.util.ArrayList;
import java.util.List;

public enum TransportAction {
	Play, Stop, Pause, Seek, Next, Previous, Record;

	/** Parses e.g. "Play,Stop" in any letter case; unknown names are skipped. */
	public static TransportAction[] valueOfCommaSeparatedList(String s) {
		List<TransportAction> list = new ArrayList<TransportAction>();
		for (String a : s == null ? new String[0] : s.split(","))
			for (TransportAction t : values())
				if (t.name().equalsIgnoreCase(a.trim()))
					list.add(t);
		return list.toArray(new TransportAction[list.size()]);
	}
}
