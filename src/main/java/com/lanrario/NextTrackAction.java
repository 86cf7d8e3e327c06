package com.lanrario;

import android.util.Log;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

/**
 * Sends AVTransport Next (or, for PreviousTrackAction, Previous) for instance 0; failures are only logged.
 */
public class NextTrackAction extends ActionCallback {

	public NextTrackAction(Service<?, ?> service) {
		this(service, "Next");
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	NextTrackAction(Service<?, ?> service, String action) {
		super(new ActionInvocation(service.getAction(action)));
		getActionInvocation().setInput("InstanceID", new UnsignedIntegerFourBytes(0));
	}

	@Override
	public void success(ActionInvocation<?> actionInvocation) {
	}

	@Override
	public void failure(ActionInvocation<?> actionInvocation, UpnpResponse upnpResponse, String s) {
		Log.e("n7." + getClass().getSimpleName(), s);
	}
}
