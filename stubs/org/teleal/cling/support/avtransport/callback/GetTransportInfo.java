// Stand-in for the UPnP library (org.teleal.cling) that this project imports: AVTransport GetTransportInfo of instance 0.
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionArgumentValue;
import org.teleal.cling.model.action.ActionException;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.ErrorCode;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.support.model.TransportInfo;
import org.teleal.cling.support.model.TransportState;

public abstract class GetTransportInfo extends ActionCallback {

	@SuppressWarnings({"rawtypes", "unchecked"})
	public GetTransportInfo(Service<?, ?> service) {
		super(new ActionInvocation(service.getAction("GetTransportInfo")));
		getActionInvocation().setInput("InstanceID", new UnsignedIntegerFourBytes(0));
	}

	/** Outputs the reply lacks or that do not parse make a failure. */
	@Override
	public void success(ActionInvocation<?> invocation) {
		TransportInfo info;
		try {
			info = new TransportInfo(TransportState.valueOf(out(invocation, "CurrentTransportState")));
		} catch (RuntimeException e) {
			fail(invocation, e);
			return;
		}
		received(invocation, info);
	}

	private static String out(ActionInvocation<?> invocation, String name) {
		ActionArgumentValue<?> value = invocation.getOutput(name);
		if (value == null) throw new IllegalArgumentException("No output " + name);
		return value.toString();
	}

	private void fail(ActionInvocation<?> invocation, RuntimeException e) {
		invocation.setFailure(new ActionException(ErrorCode.ACTION_FAILED, "Unreadable reply: " + e.getMessage(), e));
		failure(invocation, null, createDefaultFailureMessage(invocation, null));
	}

	public abstract void received(ActionInvocation<?> invocation, TransportInfo transportInfo);
}
