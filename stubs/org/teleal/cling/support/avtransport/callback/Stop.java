// Stand-in for the UPnP library (org.teleal.cling) that this project imports: AVTransport Stop of instance 0.
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public abstract class Stop extends ActionCallback {

	@SuppressWarnings({"rawtypes", "unchecked"})
	public Stop(Service<?, ?> service) {
		super(new ActionInvocation(service.getAction("Stop")));
		getActionInvocation().setInput("InstanceID", new UnsignedIntegerFourBytes(0));
	}

	@Override
	public void success(ActionInvocation<?> invocation) {
	}
}
