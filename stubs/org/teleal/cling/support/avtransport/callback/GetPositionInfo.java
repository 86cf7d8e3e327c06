// Stand-in for the UPnP library (org.teleal.cling) that this project imports: AVTransport GetPositionInfo of instance 0.
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.support.model.PositionInfo;

public abstract class GetPositionInfo extends ActionCallback {

	@SuppressWarnings({"rawtypes", "unchecked"})
	public GetPositionInfo(Service<?, ?> service) {
		super(new ActionInvocation(service.getAction("GetPositionInfo")));
		getActionInvocation().setInput("InstanceID", new UnsignedIntegerFourBytes(0));
	}

	@Override
	public void success(ActionInvocation<?> invocation) {
		reply(invocation, () -> new PositionInfo(Long.parseLong(output(invocation, "Track")), output(invocation, "TrackDuration"),
				output(invocation, "TrackMetaData"), output(invocation, "TrackURI"), output(invocation, "RelTime"), output(invocation, "AbsTime"),
				Integer.parseInt(output(invocation, "RelCount")), Integer.parseInt(output(invocation, "AbsCount"))), info -> received(invocation, info));
	}

	public abstract void received(ActionInvocation<?> invocation, PositionInfo positionInfo);
}
