// Stand-in for the UPnP library (org.teleal.cling) that this project imports: AVTransport GetTransportInfo of instance 0.
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.support.model.TransportInfo;
import org.teleal.cling.support.model.TransportState;

public abstract class GetTransportInfo extends ActionCallback {

	@SuppressWarnings({"rawtypes", "unchecked"})
	public GetTransportInfo(Service<?, ?> service) {
		super(new ActionInvocation(service.getAction("GetTransportInfo")));
		getActionInvocation().setInput("InstanceID", new UnsignedIntegerFourBytes(0));
	}

	@Override
	public void success(ActionInvocation<?> invocation) {
		reply(invocation, () -> new TransportInfo(TransportState.valueOf(output(invocation, "CurrentTransportState"))), info -> received(invocation, info));
	}

	public abstract void received(ActionInvocation<?> invocation, TransportInfo transportInfo);
}
