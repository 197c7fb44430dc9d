// Stand-in for Cling's Service: a service of a device. The device side of an action is invoke,
// which the stand-in devices override; the base knows no action.
package org.teleal.cling.model.meta;

import org.teleal.cling.model.action.ActionException;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.types.ErrorCode;
import org.teleal.cling.model.types.ServiceType;

public class Service<D extends Device, S extends Service> {
    private final ServiceType serviceType;
    private D device;

    public Service(ServiceType serviceType) {
        this.serviceType = serviceType;
    }

    public ServiceType getServiceType() {
        return serviceType;
    }

    public D getDevice() {
        return device;
    }

    @SuppressWarnings("unchecked")
    void setDevice(Device<?, ?, ?> device) {
        this.device = (D) device;
    }

    /** Runs the action: reads the invocation's inputs and sets its outputs, or throws. */
    public void invoke(ActionInvocation invocation) throws ActionException {
        throw new ActionException(ErrorCode.INVALID_ACTION, invocation.getActionName());
    }

    @Override
    public String toString() {
        return serviceType + " of " + device;
    }
}
