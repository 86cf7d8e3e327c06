// Stand-in for the UPnP library (org.teleal.cling) that this project imports: a comma-separated list of protocolInfo.
package org.teleal.cling.support.model;

import java.util.ArrayList;
import java.util.Arrays;

public class ProtocolInfos extends ArrayList<ProtocolInfo> {

	public ProtocolInfos(ProtocolInfo... infos) {
		super(Arrays.asList(infos));
	}

	public ProtocolInfos(String csv) {
		for (String s : csv.split(","))
			if (!s.trim().isEmpty())
				add(new ProtocolInfo(s));
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (ProtocolInfo p : this)
			sb.append(sb.length() > 0 ? "," : "").append(p);
		return sb.toString();
	}
}
