// Stand-in for the UPnP library (org.teleal.cling) that this project imports: AVTransport Seek of instance 0.
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.support.model.SeekMode;

public abstract class Seek extends ActionCallback {

	@SuppressWarnings({"rawtypes", "unchecked"})
	public Seek(Service<?, ?> service, SeekMode mode, String target) {
		super(new ActionInvocation(service.getAction("Seek")));
		getActionInvocation().setInput("InstanceID", new UnsignedIntegerFourBytes(0));
		getActionInvocation().setInput("Unit", mode.name());
		getActionInvocation().setInput("Target", target);
	}

	@Override
	public void success(ActionInvocation<?> invocation) {
	}
}
