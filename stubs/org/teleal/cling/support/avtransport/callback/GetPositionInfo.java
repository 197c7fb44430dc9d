// Stand-in for Cling's GetPositionInfo callback: AVTransport GetPositionInfo, handed to received.
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.support.model.PositionInfo;

public abstract class GetPositionInfo extends ActionCallback {
    public GetPositionInfo(Service service) {
        this(new UnsignedIntegerFourBytes(0), service);
    }

    public GetPositionInfo(UnsignedIntegerFourBytes instanceId, Service service) {
        super(new ActionInvocation(service, "GetPositionInfo"));
        actionInvocation.setInput("InstanceID", instanceId);
    }

    @Override
    public void success(ActionInvocation invocation) {
        // Only TrackDuration and AbsTime reach the PositionInfo here, unlike Cling, which builds
        // it from every output value.
        received(invocation, new PositionInfo(String.valueOf(invocation.getOutput("TrackDuration")),
                String.valueOf(invocation.getOutput("AbsTime"))));
    }

    public abstract void received(ActionInvocation invocation, PositionInfo positionInfo);
}
