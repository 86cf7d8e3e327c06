// Stand-in for the UPnP library (org.teleal.cling) that this project imports: RenderingControl SetMute of the Master channel of instance 0.
package org.teleal.cling.support.renderingcontrol.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public abstract class SetMute extends ActionCallback {

	@SuppressWarnings({"rawtypes", "unchecked"})
	public SetMute(Service<?, ?> service, boolean desiredMute) {
		super(new ActionInvocation(service.getAction("SetMute")));
		getActionInvocation().setInput("InstanceID", new UnsignedIntegerFourBytes(0));
		getActionInvocation().setInput("Channel", "Master");
		getActionInvocation().setInput("DesiredMute", desiredMute);
	}

	public static boolean checkActionAvailable(Service<?, ?> service) {
		return service != null && service.getAction("SetMute") != null;
	}

	@Override
	public void success(ActionInvocation<?> invocation) {
	}
}
