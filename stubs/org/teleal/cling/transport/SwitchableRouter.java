// Stand-in for Cling's SwitchableRouter: the network side of the UPnP service, switched on and off.
// While it is off, searches find nothing and actions fail without a response.
package org.teleal.cling.transport;

public class SwitchableRouter {
    private volatile boolean enabled = true;

    /** Returns whether the state changed. */
    public boolean enable() {
        boolean changed = !enabled;
        enabled = true;
        return changed;
    }

    public boolean disable() {
        boolean changed = enabled;
        enabled = false;
        return changed;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
