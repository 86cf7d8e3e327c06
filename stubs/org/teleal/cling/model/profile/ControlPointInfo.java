// Stand-in for the UPnP library (org.teleal.cling) that this project imports: what a device knows of the control point asking it (its HTTP request headers).
package org.teleal.cling.model.profile;

import java.util.List;
import java.util.Map;

public class ControlPointInfo {

	private final Map<String, List<String>> headers;

	public ControlPointInfo(Map<String, List<String>> headers) {
		this.headers = headers;
	}

	public Map<String, List<String>> getHeaders() {
		return headers;
	}
}
