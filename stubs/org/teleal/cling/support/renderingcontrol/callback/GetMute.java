// Stand-in for Cling's GetMute callback: RenderingControl GetMute of the Master channel.
package org.teleal.cling.support.renderingcontrol.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

/**
 * Queries the Master channel's mute, for instance 0 by default, and passes received true for a
 * CurrentMute of "1" or "true".
 */
public abstract class GetMute extends ActionCallback {
    public GetMute(Service service) {
        this(new UnsignedIntegerFourBytes(0), service);
    }

    public GetMute(UnsignedIntegerFourBytes instanceId, Service service) {
        super(new ActionInvocation(service, "GetMute"));
        actionInvocation.setInput("InstanceID", instanceId);
        actionInvocation.setInput("Channel", "Master");
    }

    @Override
    public void success(ActionInvocation invocation) {
        String mute = String.valueOf(invocation.getOutput("CurrentMute"));
        received(invocation, "1".equals(mute) || "true".equalsIgnoreCase(mute));
    }

    public abstract void received(ActionInvocation invocation, boolean currentMute);
}
