// Stand-in for the UPnP library (org.teleal.cling) that this project imports: RenderingControl GetVolume of the Master channel of instance 0.
package org.teleal.cling.support.renderingcontrol.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public abstract class GetVolume extends ActionCallback {

	@SuppressWarnings({"rawtypes", "unchecked"})
	public GetVolume(Service<?, ?> service) {
		super(new ActionInvocation(service.getAction("GetVolume")));
		getActionInvocation().setInput("InstanceID", new UnsignedIntegerFourBytes(0));
		getActionInvocation().setInput("Channel", "Master");
	}

	@Override
	public void success(ActionInvocation<?> invocation) {
		reply(invocation, () -> Integer.parseInt(output(invocation, "CurrentVolume")), volume -> received(invocation, volume));
	}

	public abstract void received(ActionInvocation<?> invocation, int currentVolume);
}
