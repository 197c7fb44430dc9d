// Stand-in for Cling's Device: identity, details and services of a UPnP device. Equal by UDN.
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.ServiceType;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public abstract class Device<DI extends DeviceIdentity, D extends Device, S extends Service> {
    private final DI identity;
    private final DeviceDetails details;
    private final String displayString;
    private final List<S> services;

    @SuppressWarnings("unchecked")
    protected Device(DI identity, DeviceDetails details, String displayString, S... services) {
        this.identity = identity;
        this.details = details;
        this.displayString = displayString;
        this.services = Collections.unmodifiableList(Arrays.asList(services));
        for (S service : services) {
            service.setDevice(this);
        }
    }

    public DI getIdentity() {
        return identity;
    }

    public DeviceDetails getDetails() {
        return details;
    }

    /** Manufacturer and model, as a list shows a device without a friendly name. */
    public String getDisplayString() {
        return displayString;
    }

    /** The first service of the type at that version or later, or null. */
    public S findService(ServiceType type) {
        for (S service : services) {
            if (service.getServiceType().implementsVersion(type)) {
                return service;
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Device && identity.getUdn().equals(((Device<?, ?, ?>) o).identity.getUdn());
    }

    @Override
    public int hashCode() {
        return identity.getUdn().hashCode();
    }

    @Override
    public String toString() {
        return displayString + " " + identity.getUdn();
    }
}
