// Stand-in for Cling's RemoteDevice: a device found on the network by the control point.
package org.teleal.cling.model.meta;

public class RemoteDevice extends Device<DeviceIdentity, RemoteDevice, Service> {
    public RemoteDevice(DeviceIdentity identity, DeviceDetails details, String displayString,
            Service... services) {
        super(identity, details, displayString, services);
    }
}
