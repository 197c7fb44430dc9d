// Stand-in for the UPnP network the Cling control point talks to: the devices on it are a media
// renderer (MediaRenderer) and, while the run-time setting mediacenter.dlna.folder names a folder,
// a media server over that folder (MediaServer). Actions reach the device's service in process.
package org.teleal.cling.standin;

import org.teleal.cling.model.action.ActionException;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.types.ErrorCode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class StandInNetwork {
    /** Java system property: the folder the stand-in media server lists; no server when unset. */
    public static final String FOLDER_PROPERTY = "mediacenter.dlna.folder";

    private static MediaRenderer sRenderer;
    private static MediaServer sServer;

    /** The devices that answer a search now. */
    public static synchronized List<RemoteDevice> devices() {
        List<RemoteDevice> devices = new ArrayList<RemoteDevice>();
        if (sRenderer == null) {
            sRenderer = new MediaRenderer();
        }
        devices.add(sRenderer.getDevice());
        String folder = System.getProperty(FOLDER_PROPERTY);
        File dir = folder == null || folder.isEmpty() ? null : new File(folder);
        try {
            if (dir != null && dir.isDirectory()) {
                if (sServer == null || !sServer.getRoot().equals(dir.getCanonicalFile())) {
                    stopServer();
                    sServer = new MediaServer(dir);
                }
                devices.add(sServer.getDevice());
            } else {
                stopServer();
            }
        } catch (IOException e) {
            System.err.println("Stand-in media server on " + dir + " failed: " + e);
            stopServer();
        }
        return devices;
    }

    private static void stopServer() {
        if (sServer != null) {
            sServer.stop();
            sServer = null;
        }
    }

    /** Runs the action on its device: 200 when done, 500 with the failure set, 404 when the device is gone. */
    public static UpnpResponse send(ActionInvocation invocation) {
        if (!devices().contains(invocation.getService().getDevice())) {
            return new UpnpResponse(404, "Not Found");
        }
        try {
            invocation.getService().invoke(invocation);
            return new UpnpResponse(200, "OK");
        } catch (ActionException e) {
            invocation.setFailure(e);
        } catch (RuntimeException e) {
            invocation.setFailure(new ActionException(ErrorCode.ACTION_FAILED, e.toString(), e));
        }
        return new UpnpResponse(500, "Internal Server Error");
    }

    /** The value of an input as sent, or null when it is missing. */
    static String input(ActionInvocation invocation, String name) {
        Object value = invocation.getInput(name) == null ? null : invocation.getInput(name).getValue();
        return value == null ? null : value.toString();
    }

    /** Only instance 0 exists. */
    static void checkInstance(ActionInvocation invocation) throws ActionException {
        String id = input(invocation, "InstanceID");
        if (id == null) {
            throw new ActionException(ErrorCode.INVALID_ARGS, "No InstanceID");
        }
        if (!"0".equals(id.trim())) {
            throw new ActionException(ErrorCode.INVALID_INSTANCE_ID, id);
        }
    }
}
