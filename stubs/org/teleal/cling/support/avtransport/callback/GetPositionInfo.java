// Stand-in for the UPnP library (org.teleal.cling) that this project imports: AVTransport GetPositionInfo of instance 0.
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionArgumentValue;
import org.teleal.cling.model.action.ActionException;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.ErrorCode;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.support.model.PositionInfo;

public abstract class GetPositionInfo extends ActionCallback {

	@SuppressWarnings({"rawtypes", "unchecked"})
	public GetPositionInfo(Service<?, ?> service) {
		super(new ActionInvocation(service.getAction("GetPositionInfo")));
		getActionInvocation().setInput("InstanceID", new UnsignedIntegerFourBytes(0));
	}

	/** Outputs the reply lacks or that do not parse make a failure. */
	@Override
	public void success(ActionInvocation<?> invocation) {
		PositionInfo info;
		try {
			info = new PositionInfo(Long.parseLong(out(invocation, "Track")), out(invocation, "TrackDuration"),
					out(invocation, "TrackMetaData"), out(invocation, "TrackURI"), out(invocation, "RelTime"),
					out(invocation, "AbsTime"), Integer.parseInt(out(invocation, "RelCount")), Integer.parseInt(out(invocation, "AbsCount")));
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

	public abstract void received(ActionInvocation<?> invocation, PositionInfo positionInfo);
}
