/*
 * Action callback that calls the service's OnChangeCurrentItem action, passing a device id string
 * and the current item number as a four-byte unsigned integer. Only failures have an effect: they
 * are logged with Cling's default failure message under a dispatch tag.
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

public class OnChangeCurrentItemCallback extends ActionCallback {

    public OnChangeCurrentItemCallback(Service<?, ?> service, String deviceId, int currentItem) throws UpnpActionNotFoundException {
        // super needs a ready invocation, so the action lookup runs first in the static helper. It
        // throws UpnpActionNotFoundException when the service does not declare the action.
        super(createInvocation(service));
        getActionInvocation().setInput("DeviceId", deviceId);
        // A negative currentItem cannot be represented, so the wrapper constructor throws before
        // any call is sent.
        getActionInvocation().setInput("CurrentItem", new UnsignedIntegerFourBytes(currentItem));
    }

    private static ActionInvocation<?> createInvocation(Service<?, ?> service) throws UpnpActionNotFoundException {
        Action<?> action = service.getAction("OnChangeCurrentItem");
        if (action == null ) {
            throw new UpnpActionNotFoundException("onChangeCurrentItem action not found");
        }
        ActionInvocation<?> actionInvocation = new ActionInvocation(action);
        return actionInvocation;
    }

    @Override
    public void success(ActionInvocation<?> actionInvocation) {

    }

    @Override
    public void failure(ActionInvocation<?> actionInvocation, UpnpResponse upnpResponse, String s) {
        Log.e("n7.DispatchCurrentItemChange", "DispatchCurrentItemChange action failure \n" + createDefaultFailureMessage(actionInvocation, upnpResponse));
    }
}
