// Stand-in for Cling's SetMute callback: RenderingControl SetMute of the Master channel.
package org.teleal.cling.support.renderingcontrol.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

/**
 * Sends SetMute for the Master channel, instance 0 by default, as "1" or "0"; success does
 * nothing.
 */
public abstract class SetMute extends ActionCallback {
    public SetMute(Service service, boolean desiredMute) {
        this(new UnsignedIntegerFourBytes(0), service, desiredMute);
    }

    public SetMute(UnsignedIntegerFourBytes instanceId, Service service, boolean desiredMute) {
        super(new ActionInvocation(service, "SetMute"));
        actionInvocation.setInput("InstanceID", instanceId);
        actionInvocation.setInput("Channel", "Master");
        actionInvocation.setInput("DesiredMute", desiredMute ? "1" : "0");
    }

    @Override
    public void success(ActionInvocation invocation) {
    }
}
