/*
 * Action callback that invokes the service's ChangePosition action with an old and a new position,
 * each wrapped as a four-byte unsigned integer. Success does nothing, and failure is logged with
 * Cling's default failure message.
 */
package com.lanrario;

import android.util.Log;

import com.belmenix.upnp.support.UpnpActionNotFoundException;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Action;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public class ChangePositionCallback extends ActionCallback {

    public ChangePositionCallback(Service<?, ?> service, int oldPosition, int newPosition) throws UpnpActionNotFoundException {
        super(createInvocation(service));

        // UnsignedIntegerFourBytes rejects values outside 0 to 4294967295, so a negative position
        // makes this constructor throw before anything is sent.
        getActionInvocation().setInput("OldPosition", new UnsignedIntegerFourBytes(oldPosition));
        getActionInvocation().setInput("NewPosition", new UnsignedIntegerFourBytes(newPosition));
    }

    private static ActionInvocation<?> createInvocation(Service<?, ?> service) throws UpnpActionNotFoundException {
        // Looked up by name in the service description. A service that does not declare the action
        // fails construction with UpnpActionNotFoundException instead of producing an empty
        // invocation.
        Action<?> action = service.getAction("ChangePosition");
        if (action == null ) {
            throw new UpnpActionNotFoundException("ChangePosition action not found");
        }
        ActionInvocation<?> actionInvocation = new ActionInvocation(action);
        return actionInvocation;
    }

    @Override
    public void success(ActionInvocation<?> actionInvocation) {

    }

    @Override
    public void failure(ActionInvocation<?> actionInvocation, UpnpResponse upnpResponse, String s) {
        Log.e("n7.ChangePosition", createDefaultFailureMessage(actionInvocation, upnpResponse));
    }
}
