package com.lanrario;

import android.util.Log;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

/**
 * Sends AVTransport Next for instance 0; failures are only logged.
 */
public class NextTrackAction extends ActionCallback {

    @SuppressWarnings({"rawtypes", "unchecked"})
    public NextTrackAction(Service<?, ?> service) {
        super(new ActionInvocation(service.getAction("Next")));
        getActionInvocation().setInput("InstanceID", new UnsignedIntegerFourBytes(0));
    }

    @Override
    public void success(ActionInvocation<?> actionInvocation) {
    }

    @Override
    public void failure(ActionInvocation<?> actionInvocation, UpnpResponse upnpResponse, String s) {
        Log.e("n7.NextTrackAction", s);
    }
}
