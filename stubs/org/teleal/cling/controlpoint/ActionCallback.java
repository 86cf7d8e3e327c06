// Stand-in for the UPnP library (org.teleal.cling) that this project imports: runs an action invocation and reports success or failure.
package org.teleal.cling.controlpoint;

import org.teleal.cling.model.action.ActionArgumentValue;
import org.teleal.cling.model.action.ActionException;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.LocalService;
import org.teleal.cling.model.types.ErrorCode;

import java.util.function.Consumer;
import java.util.function.Supplier;

@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class ActionCallback implements Runnable {

	protected final ActionInvocation actionInvocation;
	protected ControlPoint controlPoint;

	protected ActionCallback(ActionInvocation actionInvocation) {
		this.actionInvocation = actionInvocation;
	}

	public ActionInvocation getActionInvocation() {
		return actionInvocation;
	}

	public void setControlPoint(ControlPoint controlPoint) {
		this.controlPoint = controlPoint;
	}

	/** A local service runs in this thread; a remote one is sent by the control point. */
	@Override
	public void run() {
		UpnpResponse response = null;
		Object service = actionInvocation.getAction().getService();
		if (service instanceof LocalService) {
			((LocalService) service).getExecutor(actionInvocation.getAction()).execute(actionInvocation);
		} else if (controlPoint == null) {
			actionInvocation.setFailure(new ActionException(ErrorCode.ACTION_FAILED, "No control point to send " + actionInvocation));
		} else {
			response = controlPoint.send(actionInvocation);
		}
		if (actionInvocation.getFailure() != null) {
			failure(actionInvocation, response, createDefaultFailureMessage(actionInvocation, response));
		} else {
			success(actionInvocation);
		}
	}

	public abstract void success(ActionInvocation<?> invocation);

	public abstract void failure(ActionInvocation<?> invocation, UpnpResponse operation, String defaultMsg);

	protected String createDefaultFailureMessage(ActionInvocation<?> invocation, UpnpResponse operation) {
		String message = "Error: ";
		if (invocation.getFailure() != null) message += invocation.getFailure().getMessage();
		if (operation != null) message += " (HTTP response was: " + operation.getResponseDetails() + ")";
		return message;
	}

	/** The output's text; a missing output throws. */
	protected static String output(ActionInvocation<?> invocation, String name) {
		ActionArgumentValue<?> value = invocation.getOutput(name);
		if (value == null) throw new IllegalArgumentException("No output " + name);
		return value.toString();
	}

	/** Hands on what reader makes of the reply; outputs the reply lacks or that do not parse make a failure. */
	protected <T> void reply(ActionInvocation<?> invocation, Supplier<T> reader, Consumer<T> received) {
		T value;
		try {
			value = reader.get();
		} catch (RuntimeException e) {
			invocation.setFailure(new ActionException(ErrorCode.ACTION_FAILED, "Unreadable reply: " + e.getMessage(), e));
			failure(invocation, null, createDefaultFailureMessage(invocation, null));
			return;
		}
		received.accept(value);
	}
}
