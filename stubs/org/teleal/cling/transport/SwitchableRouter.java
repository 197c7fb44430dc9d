// Stand-in for Cling's SwitchableRouter: the network side of the UPnP service, switched on and off.
// While it is off, searches find nothing and actions fail without a response.
package org.teleal.cling.transport;

public class SwitchableRouter {
    private volatile boolean enabled = true;

    public void enable() {
        enabled = true;
    }

    public void disable() {
        enabled = false;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
