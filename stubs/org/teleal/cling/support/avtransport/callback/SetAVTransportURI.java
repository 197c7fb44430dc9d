// Stand-in for Cling's SetAVTransportURI callback: AVTransport SetAVTransportURI on instance 0.
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public abstract class SetAVTransportURI extends ActionCallback {
    public SetAVTransportURI(Service service, String uri) {
        super(new ActionInvocation(service, "SetAVTransportURI"));
        actionInvocation.setInput("InstanceID", new UnsignedIntegerFourBytes(0));
        actionInvocation.setInput("CurrentURI", uri);
        // The metadata is always empty here, unlike Cling, which also has constructors that take
        // it.
        actionInvocation.setInput("CurrentURIMetaData", "");
    }

    @Override
    public void success(ActionInvocation invocation) {
    }
}
