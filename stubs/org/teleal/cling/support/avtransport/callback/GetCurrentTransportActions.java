// Stand-in for the UPnP library (org.teleal.cling) that this project imports: AVTransport GetCurrentTransportActions of instance 0.
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.support.model.TransportAction;

public abstract class GetCurrentTransportActions extends ActionCallback {

	@SuppressWarnings({"rawtypes", "unchecked"})
	public GetCurrentTransportActions(Service<?, ?> service) {
		super(new ActionInvocation(service.getAction("GetCurrentTransportActions")));
		getActionInvocation().setInput("InstanceID", new UnsignedIntegerFourBytes(0));
	}

	@Override
	public void success(ActionInvocation<?> invocation) {
		reply(invocation, () -> TransportAction.valueOfCommaSeparatedList(output(invocation, "Actions")), actions -> received(invocation, actions));
	}

	public abstract void received(ActionInvocation<?> invocation, TransportAction[] actions);
}
