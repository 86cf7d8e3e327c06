// Stand-in for the UPnP library (org.teleal.cling) that this project imports: ConnectionManager GetProtocolInfo.
package org.teleal.cling.support.connectionmanager.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.model.ProtocolInfos;

public abstract class GetProtocolInfo extends ActionCallback {

	@SuppressWarnings({"rawtypes", "unchecked"})
	public GetProtocolInfo(Service<?, ?> service) {
		super(new ActionInvocation(service.getAction("GetProtocolInfo")));
	}

	@Override
	public void success(ActionInvocation<?> invocation) {
		reply(invocation, () -> new ProtocolInfos[] {new ProtocolInfos(output(invocation, "Sink")), new ProtocolInfos(output(invocation, "Source"))},
				infos -> received(invocation, infos[0], infos[1]));
	}

	public abstract void received(ActionInvocation<?> invocation, ProtocolInfos sinkProtocolInfos, ProtocolInfos sourceProtocolInfos);
}
