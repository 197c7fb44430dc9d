// Stand-in for Cling's Browse callback: ContentDirectory Browse; parses the DIDL-Lite result and
// hands it to received, with updateStatus before and after.
package org.teleal.cling.support.contentdirectory.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionException;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.ErrorCode;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.support.contentdirectory.DIDLParser;
import org.teleal.cling.support.model.BrowseFlag;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.SortCriterion;

/**
 * Sends a ContentDirectory Browse, reports LOADING before running it, then parses the DIDL-Lite
 * Result for received and reports NO_CONTENT or OK.
 */
public abstract class Browse extends ActionCallback {
    public enum Status {
        NO_CONTENT, LOADING, OK
    }

    public Browse(Service service, String containerId, BrowseFlag flag) {
        this(service, containerId, flag, "*", 0, null);
    }

    /** maxResults null or 0 asks for all. */
    public Browse(Service service, String objectID, BrowseFlag flag, String filter, long firstResult,
            Long maxResults, SortCriterion... orderBy) {
        super(new ActionInvocation(service, "Browse"));
        StringBuilder sort = new StringBuilder();
        for (SortCriterion c : orderBy) {
            sort.append(sort.length() == 0 ? "" : ",").append(c);
        }
        actionInvocation.setInput("ObjectID", objectID);
        actionInvocation.setInput("BrowseFlag", flag.toString());
        actionInvocation.setInput("Filter", filter);
        actionInvocation.setInput("StartingIndex", new UnsignedIntegerFourBytes(firstResult));
        actionInvocation.setInput("RequestedCount", new UnsignedIntegerFourBytes(maxResults == null ? 0 : maxResults));
        actionInvocation.setInput("SortCriteria", sort.toString());
    }

    @Override
    public void run() {
        updateStatus(Status.LOADING);
        super.run();
    }

    @Override
    public void success(ActionInvocation invocation) {
        DIDLContent didl;
        try {
            didl = new DIDLParser().parse(String.valueOf(invocation.getOutput("Result")));
        } catch (Exception ex) {
            invocation.setFailure(new ActionException(ErrorCode.ACTION_FAILED, "Can't parse DIDL XML response: " + ex, ex));
            failure(invocation, null);
            return;
        }
        received(invocation, didl);
        // Cling's Browse decides NO_CONTENT from the returned count and Result length before
        // parsing, while this stub parses first and then checks the lists.
        updateStatus(didl.getContainers().isEmpty() && didl.getItems().isEmpty() ? Status.NO_CONTENT : Status.OK);
    }

    public abstract void received(ActionInvocation actionInvocation, DIDLContent didl);

    public abstract void updateStatus(Status status);
}
