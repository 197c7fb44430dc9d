// Stand-in for Cling's Registry: the remote devices known to the control point and the listeners
// told, on the thread that adds or removes it, when one is added or removed.
package org.teleal.cling.registry;

import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.types.UDN;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Registry {
    private final List<RegistryListener> listeners = new CopyOnWriteArrayList<RegistryListener>();
    private final Map<UDN, RemoteDevice> remoteDevices = new LinkedHashMap<UDN, RemoteDevice>();

    public void addListener(RegistryListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(RegistryListener listener) {
        listeners.remove(listener);
    }

    /** Adds a device not known yet and tells the listeners; a known one is left as it is. */
    public synchronized void addDevice(RemoteDevice device) {
        if (remoteDevices.containsKey(device.getIdentity().getUdn())) {
            return;
        }
        for (RegistryListener l : listeners) {
            l.remoteDeviceDiscoveryStarted(this, device);
        }
        remoteDevices.put(device.getIdentity().getUdn(), device);
        for (RegistryListener l : listeners) {
            l.remoteDeviceAdded(this, device);
        }
    }

    public synchronized void removeDevice(RemoteDevice device) {
        if (remoteDevices.remove(device.getIdentity().getUdn()) == null) {
            return;
        }
        for (RegistryListener l : listeners) {
            l.remoteDeviceRemoved(this, device);
        }
    }

    public void removeAllRemoteDevices() {
        for (RemoteDevice device : getRemoteDevices()) {
            removeDevice(device);
        }
    }

    public synchronized Collection<RemoteDevice> getRemoteDevices() {
        return new ArrayList<RemoteDevice>(remoteDevices.values());
    }

    /** The known device with this UDN, or null. Every device here is a root device. */
    public synchronized Device getDevice(UDN udn, boolean rootOnly) {
        return remoteDevices.get(udn);
    }
}
