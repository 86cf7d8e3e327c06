// Stand-in for the UPnP library (org.teleal.cling) that this project imports: ConnectionManager GetProtocolInfo.
package org.teleal.cling.support.connectionmanager.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionArgumentValue;
import org.teleal.cling.model.action.ActionException;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.ErrorCode;
import org.teleal.cling.support.model.ProtocolInfos;

public abstract class GetProtocolInfo extends ActionCallback {

	@SuppressWarnings({"rawtypes", "unchecked"})
	public GetProtocolInfo(Service<?, ?> service) {
		super(new ActionInvocation(service.getAction("GetProtocolInfo")));

	}

	/** Outputs the reply lacks or that do not parse make a failure. */
	@Override
	public void success(ActionInvocation<?> invocation) {
		ProtocolInfos sink, source;
		try {
			sink = new ProtocolInfos(out(invocation, "Sink"));
			source = new ProtocolInfos(out(invocation, "Source"));
		} catch (RuntimeException e) {
			fail(invocation, e);
			return;
		}
		received(invocation, sink, source);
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

	public abstract void received(ActionInvocation<?> invocation, ProtocolInfos sinkProtocolInfos, ProtocolInfos sourceProtocolInfos);
}
