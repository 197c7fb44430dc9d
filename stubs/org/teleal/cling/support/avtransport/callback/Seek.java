// Stand-in for Cling's Seek callback: AVTransport Seek, by relative time unless a unit is given.
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.support.model.SeekMode;

/**
 * success has an empty body in this stub, whereas Cling's Seek logs that the call succeeded.
 */
public abstract class Seek extends ActionCallback {
    public Seek(Service service, String relativeTimeTarget) {
        this(new UnsignedIntegerFourBytes(0), service, SeekMode.REL_TIME, relativeTimeTarget);
    }

    public Seek(UnsignedIntegerFourBytes instanceId, Service service, String relativeTimeTarget) {
        this(instanceId, service, SeekMode.REL_TIME, relativeTimeTarget);
    }

    public Seek(Service service, SeekMode mode, String target) {
        this(new UnsignedIntegerFourBytes(0), service, mode, target);
    }

    public Seek(UnsignedIntegerFourBytes instanceId, Service service, SeekMode mode, String target) {
        super(new ActionInvocation(service, "Seek"));
        actionInvocation.setInput("InstanceID", instanceId);
        actionInvocation.setInput("Unit", mode.name());
        actionInvocation.setInput("Target", target);
    }

    @Override
    public void success(ActionInvocation invocation) {
    }
}
