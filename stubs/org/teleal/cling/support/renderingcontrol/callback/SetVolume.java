// Stand-in for the UPnP library (org.teleal.cling) that this project imports: RenderingControl SetVolume of the Master channel of instance 0.
package org.teleal.cling.support.renderingcontrol.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.model.types.UnsignedIntegerTwoBytes;

public abstract class SetVolume extends ActionCallback {

	@SuppressWarnings({"rawtypes", "unchecked"})
	public SetVolume(Service<?, ?> service, long newVolume) {
		super(new ActionInvocation(service.getAction("SetVolume")));
		getActionInvocation().setInput("InstanceID", new UnsignedIntegerFourBytes(0));
		getActionInvocation().setInput("Channel", "Master");
		getActionInvocation().setInput("DesiredVolume", new UnsignedIntegerTwoBytes(newVolume));
	}

	public static boolean checkActionAvailable(Service<?, ?> service) {
		return service != null && service.getAction("SetVolume") != null;
	}

	@Override
	public void success(ActionInvocation<?> invocation) {
	}
}
