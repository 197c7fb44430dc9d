// Stand-in for Cling's LocalDevice: a device this program would host itself (it hosts none).
package org.teleal.cling.model.meta;

public class LocalDevice extends Device<DeviceIdentity, LocalDevice, Service> {
    public LocalDevice(DeviceIdentity identity, DeviceDetails details, String displayString,
            Service... services) {
        super(identity, details, displayString, services);
    }
}
