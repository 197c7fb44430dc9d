/*
 * Receives device callbacks from the Cling registry and keeps two static lists shared by every
 * instance: devices that offer the AV service type, and devices that offer only the server type.
 * Both remote and local devices go through deviceAdded and deviceRemoved. These methods are
 * synchronized on the class, and each real change is announced by a broadcast Intent using one of
 * the four action strings. Receivers then read the current lists through getDevices. A listener
 * must be constructed before any device arrives, because the static methods send broadcasts
 * through the Context it stores.
 */
package com.alvilin.mediacenter.cp.listener;

import android.content.Context;
import android.content.Intent;

import com.alvilin.mediacenter.utils.Constants;
import com.alvilin.mediacenter.utils.LogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.types.ServiceType;
import org.teleal.cling.registry.DefaultRegistryListener;
import org.teleal.cling.registry.Registry;

/**
 * @Description: ControlPoint 注册监听类，统一通过此类添加或删除设备
 */
public class BrowseRegistryListener extends DefaultRegistryListener {
    private static final String TAG = "DLNA Control Point: BrowseRegistryListener";
    
    /**
     * A device that offers both service types goes only into this list, because deviceAdded tests
     * the AV type first.
     */
    private static List<Device> sAVDevice = new ArrayList<Device>();
    private static List<Device> sServerDevice = new ArrayList<Device>();
    
    public static final String ACTION_ADD_DEVICE_SERVER = "ACTION.ADD.DEVICE.SERVER";
    public static final String ACTION_ADD_DEVICE_AV = "ACTION.ADD.DEVICE.AV";
    public static final String ACTION_REMOVE_DEVICE_SERVER = "ACTION.REMOVE.DEVICE.SERVER";
    public static final String ACTION_REMOVE_DEVICE_AV = "ACTION.REMOVE.DEVICE.AV";
  
    /**
     * This field is static, so the static methods use the Context of the most recently constructed
     * listener.
     */
    private static Context mContext = null;
    
    public BrowseRegistryListener(Context context) {
        super();
        mContext = context;
    }
    
    /**
     *当远程设备发现时的回调
     */
    @Override
    public void remoteDeviceDiscoveryStarted(Registry registry, RemoteDevice device) {
        LogUtil.d(TAG, "remoteDeviceDiscoveryStarted");
        // The device is listed as soon as discovery starts. When remoteDeviceAdded later passes
        // the same device, the contains check in deviceAdded stops a second entry and a second
        // broadcast.
        deviceAdded(device);
    }
    
    /**
     * 远程设备启动失败时回调
     */
    @Override
    public void remoteDeviceDiscoveryFailed(Registry registry, final RemoteDevice device, final Exception ex) {
        // Takes out the device that was listed when its discovery started.
        deviceRemoved(device);
    }
    
    /**
     * 远程设备添加时的回调
     */
    @Override
    public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
        LogUtil.d(TAG, "remoteDeviceAdded");
        deviceAdded(device);
    }
    
    /**
     * 远程设备删除时的回调
     */
    @Override
    public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
        LogUtil.d(TAG, "remoteDeviceRemoved");
        deviceRemoved(device);
    }
    
    /**
     * 本地设备添加时的回调
     */
    @Override
    public void localDeviceAdded(Registry registry, LocalDevice device) {
        LogUtil.d(TAG, "localDeviceAdded");
        deviceAdded(device);
    }
    
    /**
     * 本地设备删除时的回调
     */
    @Override
    public void localDeviceRemoved(Registry registry, LocalDevice device) {
        LogUtil.d(TAG, "localDeviceRemoved");
        deviceRemoved(device);
    }
    
    /**
     * 添加设备具体实现
     * @param device
     */
    public static synchronized void deviceAdded(Device device) {
        String action = null;
        
        // The AV test comes first, so the else branch sees only devices without the AV service.
        if (device.findService(Constants.SERVICE_TYPE_AV) != null) {
            // The hasDmr event fires whenever the AV list goes from empty to holding a device,
            // including again after onExit has cleared it.
            if(sAVDevice.isEmpty()){
                MobclickAgent.onEvent(mContext, "hasDmr");
            }
            if(!sAVDevice.contains(device)){
                sAVDevice.add(device);
                action = ACTION_ADD_DEVICE_AV;
            }
        } else if(device.findService(Constants.SERVICE_TYPE_SERVER) != null) {
            if(!sServerDevice.contains(device)){
                sServerDevice.add(device);
                action = ACTION_ADD_DEVICE_SERVER;
            }
        }
        
        // A broadcast is sent only when a list actually changed, so repeated callbacks for a known
        // device stay silent. Add intents carry no extras, and receivers re-read the lists through
        // getDevices.
        if(action != null) {
            mContext.sendBroadcast(new Intent(action));
        }
    }
    
    /**
     * 删除设备时的相关操作
     * @param device
     */
    public static synchronized void deviceRemoved(final Device device) {
        String action = null;
        
        if (device.findService(Constants.SERVICE_TYPE_AV) != null) {
            if (sAVDevice.contains(device)) {
                sAVDevice.remove(device);
                action = ACTION_REMOVE_DEVICE_AV;
            }
        } else if(device.findService(Constants.SERVICE_TYPE_SERVER) != null) {
            if (sServerDevice.contains(device)) {
                sServerDevice.remove(device);
                action = ACTION_REMOVE_DEVICE_SERVER;
            }
        }
        // The remove intent carries the device's UDN string under the "device" extra, so receivers
        // can tell which entry to drop.
        mContext.sendBroadcast(new Intent(action).putExtra("device", device.getIdentity().getUdn().toString()));
    }
    
    /**
     * 根据service type获取指定的设备，主要是因为设备有可能既是AV又是Server，所以根据service type进行区分
     * @param st
     * @return
     */
    public static List<Device> getDevices(ServiceType st) {
        List<Device> devices = null;
        // Returns the live static list rather than a copy, so later adds and removes show through
        // it. Any service type other than the two constants gives null.
        if(Constants.SERVICE_TYPE_SERVER.equals(st)) {
            devices = sServerDevice;
        } else if(Constants.SERVICE_TYPE_AV.equals(st)) {
            devices = sAVDevice;
        }
        
        return devices;
    }
    
    /**
     * 退出DLNA时需要清除相关内容
     */
    public synchronized static void onExit(){
        // Both lists are emptied without any remove broadcast, so receivers that still hold their
        // own entries are not told.
        try{
            sServerDevice.clear();
            sAVDevice.clear();
        } catch(Exception e){}
    }
  
}
