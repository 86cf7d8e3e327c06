/*
 * Action callback that asks the service to run its SetAudioToPlayFromPlaylist action for one
 * position, sent as the Position input. The invocation is created from the service description
 * before the input is set. Success does nothing, and failure is logged.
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

public class SetAudioToPlayFromPlaylistCallback extends ActionCallback {

    public SetAudioToPlayFromPlaylistCallback(Service<?, ?> service, int playlistItem) throws UpnpActionNotFoundException {
        super(createInvocation(service));

        // The int position is widened into an unsigned four-byte value, so a negative value throws
        // here rather than reaching the remote side.
        getActionInvocation().setInput("Position", new UnsignedIntegerFourBytes(playlistItem));

    }

    private static ActionInvocation<?> createInvocation(Service<?, ?> service) throws UpnpActionNotFoundException {
        Action<?> action = service.getAction("SetAudioToPlayFromPlaylist");
        // Null means the remote service description has no action by this name, and construction
        // fails.
        if (action == null ) {
            throw new UpnpActionNotFoundException("SetAudioToPlayFromPlaylist action not found");
        }
        ActionInvocation<?> actionInvocation = new ActionInvocation(action);
        return actionInvocation;
    }

    @Override
    public void success(ActionInvocation<?> actionInvocation) {

    }

    @Override
    public void failure(ActionInvocation<?> actionInvocation, UpnpResponse upnpResponse, String s) {
        // Logs under the same tag as the current-item callback, with this action's name in the
        // message.
        Log.e("n7.DispatchCurrentItemChange", "SetAudioToPlayFromPlaylist action failure \n" + createDefaultFailureMessage(actionInvocation, upnpResponse));
    }
}
