// Stand-in for Cling's ControlPoint: searches the stand-in network (StandInNetwork) and runs action
// callbacks against the devices found, both on background threads.
package org.teleal.cling.controlpoint;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.message.header.UDAServiceTypeHeader;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.types.ServiceType;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.standin.StandInNetwork;
import org.teleal.cling.transport.SwitchableRouter;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ControlPoint {
    private final Registry registry;
    private final SwitchableRouter router;
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "cling-controlpoint");
        t.setDaemon(true);
        return t;
    });

    public ControlPoint(Registry registry, SwitchableRouter router) {
        this.registry = registry;
        this.router = router;
    }

    /** Searches for all devices; each one that answers is added to the registry. */
    public Future<?> search() {
        return search((ServiceType) null);
    }

    /** Searches for devices that offer a service of the header's type. */
    public Future<?> search(UDAServiceTypeHeader header) {
        return search(header.getValue());
    }

    private Future<?> search(final ServiceType type) {
        return executor.submit(() -> {
            if (!router.isEnabled()) {
                return;
            }
            List<RemoteDevice> found = StandInNetwork.devices();
            for (RemoteDevice device : registry.getRemoteDevices()) {
                if (!found.contains(device)) {
                    registry.removeDevice(device);
                }
            }
            for (RemoteDevice device : found) {
                if (type == null || device.findService(type) != null) {
                    registry.addDevice(device);
                }
            }
        });
    }

    /** Runs the callback's action on a background thread; the callback hears success or failure. */
    public Future<?> execute(ActionCallback callback) {
        callback.setControlPoint(this);
        return executor.submit(callback);
    }

    /** Sends the invocation to its device; null when no response came (the router is off). */
    UpnpResponse send(ActionInvocation invocation) {
        invocation.clearResult();
        return router.isEnabled() ? StandInNetwork.send(invocation) : null;
    }

    public void shutdown() {
        executor.shutdownNow();
    }
}
