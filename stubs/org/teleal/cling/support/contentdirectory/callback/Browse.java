// Stand-in for the UPnP library (org.teleal.cling) that this project imports: ContentDirectory Browse; the DIDL-Lite result is parsed for received().
package org.teleal.cling.support.contentdirectory.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionArgumentValue;
import org.teleal.cling.model.action.ActionException;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.ErrorCode;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.support.contentdirectory.DIDLParser;
import org.teleal.cling.support.model.BrowseFlag;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.SortCriterion;

public abstract class Browse extends ActionCallback {

	public enum Status {
		OK("Content downloaded"), LOADING("Loading..."), NO_CONTENT("No Content");

		private final String defaultMessage;

		Status(String defaultMessage) {
			this.defaultMessage = defaultMessage;
		}

		public String getDefaultMessage() {
			return defaultMessage;
		}
	}

	/** A null maxResults asks for all children (RequestedCount 0). */
	@SuppressWarnings({"rawtypes", "unchecked"})
	public Browse(Service<?, ?> service, String objectID, BrowseFlag flag, String filter, long firstResult, Long maxResults,
			SortCriterion... orderBy) {
		super(new ActionInvocation(service.getAction("Browse")));
		getActionInvocation().setInput("ObjectID", objectID);
		getActionInvocation().setInput("BrowseFlag", flag.toString());
		getActionInvocation().setInput("Filter", filter);
		getActionInvocation().setInput("StartingIndex", new UnsignedIntegerFourBytes(firstResult));
		getActionInvocation().setInput("RequestedCount", new UnsignedIntegerFourBytes(maxResults == null ? 0 : maxResults));
		getActionInvocation().setInput("SortCriteria", SortCriterion.toString(orderBy));
	}

	@Override
	public void run() {
		updateStatus(Status.LOADING);
		super.run();
	}

	/** An empty result gives only NO_CONTENT; otherwise received() and then OK. */
	@Override
	public void success(ActionInvocation<?> invocation) {
		DIDLContent didl;
		try {
			ActionArgumentValue<?> result = invocation.getOutput("Result");
			didl = result == null || result.toString().isEmpty() ? new DIDLContent() : new DIDLParser().parse(result.toString());
		} catch (Exception e) {
			invocation.setFailure(new ActionException(ErrorCode.ACTION_FAILED, "Unreadable DIDL: " + e, e));
			failure(invocation, null, createDefaultFailureMessage(invocation, null));
			return;
		}
		if (didl.getItems().isEmpty() && didl.getContainers().isEmpty()) {
			updateStatus(Status.NO_CONTENT);
		} else {
			received(invocation, didl);
			updateStatus(Status.OK);
		}
	}

	public abstract void received(ActionInvocation<?> invocation, DIDLContent didl);

	public abstract void updateStatus(Status status);
}
