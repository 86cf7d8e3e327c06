/*
 * Abstract Cling action callback that builds an AddItemsToPlaylist invocation on the given service
 * and fills its Items input with the supplied items, serialized as DIDL-Lite XML. Subclasses
 * supply the success and failure handling. The constructor throws if the service lacks the action
 * or if the XML cannot be generated.
 */
package com.lanrario;

import com.belmenix.upnp.support.UpnpActionNotFoundException;

import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Action;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.contentdirectory.DIDLParser;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.item.Item;

public abstract class AddItemsToPlaylistCallback extends ActionCallback {

    public AddItemsToPlaylistCallback(
            Service<?, ?> service,
            List<? extends Item> items) throws UpnpActionNotFoundException, ParserConfigurationException, TransformerException {
        // The invocation has to exist before the constructor body runs, so a static helper builds
        // it for super.
        super(createInvocation(service));

        DIDLContent content = new DIDLContent();
        // The raw cast lets the wildcard item list be stored as the DIDLContent items.
        content.setItems((List) items);

        DIDLParser parser = new DIDLParser();

        String metadata = parser.generate(content);

        // The input name must match the argument name in the remote service description.
        getActionInvocation().setInput("Items", metadata);
    }

    private static ActionInvocation<?> createInvocation(Service<?, ?> service) throws UpnpActionNotFoundException {
        Action<?> action = service.getAction("AddItemsToPlaylist");
        if (action == null) {
            throw new UpnpActionNotFoundException("AddItemToPlaylist action not found");
        }
        ActionInvocation<?> actionInvocation = new ActionInvocation(action);
        return actionInvocation;
    }
}
