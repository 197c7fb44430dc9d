// Stand-in for Cling's UpnpService: one registry, control point and router, in process.
package org.teleal.cling;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.transport.SwitchableRouter;

public class UpnpService {
    private final Registry registry = new Registry();
    private final SwitchableRouter router = new SwitchableRouter();
    private final ControlPoint controlPoint = new ControlPoint(registry, router);

    public Registry getRegistry() {
        return registry;
    }

    public ControlPoint getControlPoint() {
        return controlPoint;
    }

    public SwitchableRouter getRouter() {
        return router;
    }

    /** Stops the control point's threads and forgets the devices. */
    public void shutdown() {
        controlPoint.shutdown();
        registry.removeAllRemoteDevices();
    }
}
