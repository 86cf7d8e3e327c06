// Stand-in for the UPnP library (org.teleal.cling) that this project imports: RenderingControl GetVolume of the Master channel of instance 0.
package org.teleal.cling.support.renderingcontrol.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionArgumentValue;
import org.teleal.cling.model.action.ActionException;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.ErrorCode;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public abstract class GetVolume extends ActionCallback {

	@SuppressWarnings({"rawtypes", "unchecked"})
	public GetVolume(Service<?, ?> service) {
		super(new ActionInvocation(service.getAction("GetVolume")));
		getActionInvocation().setInput("InstanceID", new UnsignedIntegerFourBytes(0));
		getActionInvocation().setInput("Channel", "Master");
	}

	/** Outputs the reply lacks or that do not parse make a failure. */
	@Override
	public void success(ActionInvocation<?> invocation) {
		int volume;
		try {
			volume = Integer.parseInt(out(invocation, "CurrentVolume"));
		} catch (RuntimeException e) {
			fail(invocation, e);
			return;
		}
		received(invocation, volume);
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

	public abstract void received(ActionInvocation<?> invocation, int currentVolume);
}
