// Stand-in for the UPnP library (org.teleal.cling) that this project imports: the control point: searches the network and runs action callbacks (see ControlPointImpl).
package org.teleal.cling.controlpoint;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;

import java.util.concurrent.Future;

public interface ControlPoint {

	/** Sets itself on the callback and runs it in the background. */
	Future execute(ActionCallback callback);

	void search();

	/** Sends the invocation to its remote service and sets its output or failure; returns the HTTP response, if any. */
	UpnpResponse send(ActionInvocation<?> invocation);
}
