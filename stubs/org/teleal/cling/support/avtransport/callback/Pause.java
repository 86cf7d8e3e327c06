// Stand-in for the UPnP library (org.teleal.cling) that this project imports: AVTransport Pause.
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public abstract class Pause extends ActionCallback {

	@SuppressWarnings({"rawtypes", "unchecked"})
	public Pause(UnsignedIntegerFourBytes instanceId, Service<?, ?> service) {
		super(new ActionInvocation(service.getAction("Pause")));
		getActionInvocation().setInput("InstanceID", instanceId);
	}

	@Override
	public void success(ActionInvocation<?> invocation) {
	}
}
