// Stand-in for Cling's ActionInvocation: an action of a service with its inputs, outputs and failure.
package org.teleal.cling.model.action;

import org.teleal.cling.model.meta.Service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ActionInvocation {
    private final Service<?, ?> service;
    private final String actionName;
    private final Map<String, ActionArgumentValue> input = new ConcurrentHashMap<String, ActionArgumentValue>();
    private final Map<String, ActionArgumentValue> output = new ConcurrentHashMap<String, ActionArgumentValue>();
    private volatile ActionException failure;

    public ActionInvocation(Service<?, ?> service, String actionName) {
        this.service = service;
        this.actionName = actionName;
    }

    public Service<?, ?> getService() {
        return service;
    }

    public String getActionName() {
        return actionName;
    }

    public ActionArgumentValue getInput(String name) {
        return input.get(name);
    }

    /** A null value removes the input. */
    public void setInput(String name, Object value) {
        // This stub keeps any name, unlike Cling, which throws IllegalArgumentException for a name
        // the action does not declare as an input.
        if (value == null) {
            input.remove(name);
        } else {
            input.put(name, new ActionArgumentValue(value));
        }
    }

    public ActionArgumentValue getOutput(String name) {
        return output.get(name);
    }

    public void setOutput(String name, Object value) {
        output.put(name, new ActionArgumentValue(value));
    }

    /** Empties outputs and failure before the invocation is sent (again). */
    public void clearResult() {
        output.clear();
        failure = null;
    }

    public ActionException getFailure() {
        return failure;
    }

    public void setFailure(ActionException failure) {
        this.failure = failure;
    }

    @Override
    public String toString() {
        return actionName + " on " + service;
    }
}
