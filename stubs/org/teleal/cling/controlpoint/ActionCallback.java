// Stand-in for Cling's ActionCallback: runs one action invocation through a control point and
// reports success or failure (with a default message that names the error and the HTTP response).
package org.teleal.cling.controlpoint;

import org.teleal.cling.model.action.ActionException;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.types.ErrorCode;

public abstract class ActionCallback implements Runnable {
    protected final ActionInvocation actionInvocation;
    protected ControlPoint controlPoint;

    protected ActionCallback(ActionInvocation actionInvocation) {
        this.actionInvocation = actionInvocation;
    }

    protected ActionCallback(ActionInvocation actionInvocation, ControlPoint controlPoint) {
        this.actionInvocation = actionInvocation;
        this.controlPoint = controlPoint;
    }

    public ActionInvocation getActionInvocation() {
        return actionInvocation;
    }

    public void setControlPoint(ControlPoint controlPoint) {
        this.controlPoint = controlPoint;
    }

    public void run() {
        if (controlPoint == null) {
            throw new IllegalStateException("No control point to send " + actionInvocation);
        }
        UpnpResponse response = controlPoint.send(actionInvocation);
        if (response != null && !response.isFailed() && actionInvocation.getFailure() == null) {
            success(actionInvocation);
            return;
        }
        if (actionInvocation.getFailure() == null) {
            actionInvocation.setFailure(new ActionException(ErrorCode.ACTION_FAILED.getCode(),
                    response == null ? "Connection error or no response received" : "Device answered " + response));
        }
        failure(actionInvocation, response);
    }

    public abstract void success(ActionInvocation invocation);

    public abstract void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg);

    protected void failure(ActionInvocation invocation, UpnpResponse operation) {
        failure(invocation, operation, createDefaultFailureMessage(invocation, operation));
    }

    /**
     * With no failure set, this stub gives "Error: unknown"; Cling's own method leaves the text
     * after "Error: " empty.
     */
    protected String createDefaultFailureMessage(ActionInvocation invocation, UpnpResponse operation) {
        ActionException e = invocation.getFailure();
        String msg = "Error: " + (e != null ? e.getMessage() : "unknown");
        return operation != null ? msg + " (HTTP response was: " + operation.getResponseDetails() + ")" : msg;
    }

    @Override
    public String toString() {
        return "(ActionCallback) " + actionInvocation;
    }
}
