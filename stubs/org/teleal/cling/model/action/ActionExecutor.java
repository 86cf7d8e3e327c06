// Stand-in for the UPnP library (org.teleal.cling) that this project imports: runs an action of a local service: reads the invocation's input, sets its output or failure.
package org.teleal.cling.model.action;

import org.teleal.cling.model.meta.LocalService;

@SuppressWarnings("rawtypes")
public interface ActionExecutor {

	void execute(ActionInvocation<LocalService> actionInvocation);
}
