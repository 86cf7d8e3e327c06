// Stand-in for the UPnP library (org.teleal.cling) that this project imports: the control point of a UpnpService.
package org.teleal.cling.controlpoint;

import org.teleal.cling.UpnpService;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;

import java.util.concurrent.Future;

public class ControlPointImpl implements ControlPoint {

	private final UpnpService upnpService;

	public ControlPointImpl(UpnpService upnpService) {
		this.upnpService = upnpService;
	}

	public Future execute(ActionCallback callback) {
		callback.setControlPoint(this);
		return upnpService.getRouter().getExecutor().submit(callback);
	}

	public void search() {
		upnpService.getRouter().search();
	}

	public UpnpResponse send(ActionInvocation<?> invocation) {
		return upnpService.getRouter().send(invocation);
	}
}
