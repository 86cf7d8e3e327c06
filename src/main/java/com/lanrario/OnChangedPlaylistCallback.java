/*
 * Action callback that calls the service's OnChangedPlaylist action with three inputs: a device
 * id, the current item number, and the whole playlist serialized as DIDL-Lite XML by Cling's
 * DIDLParser. Serialization happens in the constructor, so XML setup or transform errors surface
 * there as checked exceptions. Success is ignored and failure is logged.
 */
package com.lanrario;

import android.util.Log;

import com.belmenix.upnp.support.UpnpActionNotFoundException;

import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Action;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.support.contentdirectory.DIDLParser;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.item.Item;

public class OnChangedPlaylistCallback extends ActionCallback {

    public OnChangedPlaylistCallback(Service service, String deviceId, int currentItem, LinkedList<? extends Item> playlist) throws UpnpActionNotFoundException, ParserConfigurationException, TransformerException {
        super(createInvocation(service));

        getActionInvocation().setInput("DeviceId", deviceId);
        // A negative currentItem makes the unsigned wrapper throw here, before the playlist is
        // serialized.
        getActionInvocation().setInput("CurrentItem", new UnsignedIntegerFourBytes(currentItem));

        DIDLContent content = new DIDLContent();
        // The raw List cast lets a LinkedList of any Item subtype be stored as the DIDLContent
        // items.
        content.setItems((List) playlist);

        DIDLParser parser = new DIDLParser();

        // generate turns the whole content into one DIDL-Lite XML string and can throw either of
        // the two declared XML exceptions.
        String metadata = parser.generate(content);

        // Input names must match the argument names in the remote service description, or setInput
        // throws.
        getActionInvocation().setInput("Playlist", metadata);

    }

    private static ActionInvocation<?> createInvocation(Service<?, ?> service) throws UpnpActionNotFoundException {
        Action<?> action = service.getAction("OnChangedPlaylist");
        if (action == null ) {
            throw new UpnpActionNotFoundException("onChangedPlaylist action not found");
        }
        ActionInvocation<?> actionInvocation = new ActionInvocation(action);
        return actionInvocation;
    }

    @Override
    public void success(ActionInvocation<?> actionInvocation) {

    }

    @Override
    public void failure(ActionInvocation<?> actionInvocation, UpnpResponse upnpResponse, String s) {
        Log.e("n7.DispatchPlaylistChange", "DispatchPlaylistChange action failure \n" + createDefaultFailureMessage(actionInvocation, upnpResponse));
    }
}
