// Stand-in for Cling's Play callback: AVTransport Play at normal speed.
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public abstract class Play extends ActionCallback {
    public Play(UnsignedIntegerFourBytes instanceId, Service service) {
        super(new ActionInvocation(service, "Play"));
        actionInvocation.setInput("InstanceID", instanceId);
        // Speed is always 1 here, unlike Cling, which also has constructors that take another
        // speed.
        actionInvocation.setInput("Speed", "1");
    }

    @Override
    public void success(ActionInvocation invocation) {
    }
}
