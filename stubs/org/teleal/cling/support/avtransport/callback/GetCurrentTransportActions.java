// Stand-in for Cling's GetCurrentTransportActions callback: the actions a renderer allows now.
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.support.model.TransportAction;

public abstract class GetCurrentTransportActions extends ActionCallback {
    public GetCurrentTransportActions(Service service) {
        this(new UnsignedIntegerFourBytes(0), service);
    }

    public GetCurrentTransportActions(UnsignedIntegerFourBytes instanceId, Service service) {
        super(new ActionInvocation(service, "GetCurrentTransportActions"));
        actionInvocation.setInput("InstanceID", instanceId);
    }

    @Override
    public void success(ActionInvocation invocation) {
        received(invocation, TransportAction.valueOfCommaSeparatedList(String.valueOf(invocation.getOutput("Actions"))));
    }

    public abstract void received(ActionInvocation invocation, TransportAction[] actions);
}
