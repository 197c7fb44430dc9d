/*
 * Single shared holder for the Cling UpnpService and the BrowseRegistryListener.
 * setRegistryListener must be called before setUpnpService, or the service is only stored: no
 * listener is attached and no search starts. searchNetwork clears the remote devices and searches
 * again, either for all devices or for one service type. destroy detaches the listener.
 * isConnected separately checks whether a media URL's host accepts a TCP connection.
 */
package com.alvilin.mediacenter.cp.proxy;

import com.alvilin.mediacenter.cp.listener.BrowseRegistryListener;

import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.net.UnknownHostException;

import org.teleal.cling.UpnpService;
import org.teleal.cling.model.message.header.UDAServiceTypeHeader;
import org.teleal.cling.model.types.UDAServiceType;
import org.teleal.cling.transport.SwitchableRouter;

/**
 * @Description: UPNP通信类的代理类
 */
public class UpnpServiceProxy {
    private UpnpService upnpService = null;    
    private BrowseRegistryListener registryListener = null;
    
    public void setRegistryListener(BrowseRegistryListener registryListener) {
        this.registryListener = registryListener;
    }
    
    public UpnpService getUpnpService() {
        return upnpService;
    }
    
    public void setUpnpService(UpnpService upnpS) {
        this.upnpService = upnpS;
        // With a listener present, stale remote devices are dropped first, so the registry is
        // rebuilt from the answers to the search that follows.
        if(registryListener != null) {
            upnpService.getRegistry().removeAllRemoteDevices();
            upnpService.getRegistry().addListener(registryListener);
            upnpService.getControlPoint().search();
        }
    }
    
    /**
     * 重新启动搜索流程
     */
    public void searchNetwork(int wifiApState, String serviceType) {
        // Does nothing until a service has been set. An empty serviceType searches for every device.
        // Any other value is used as a UDA service type name, and only that type is searched.
        if(upnpService != null) {
            upnpService.getRegistry().removeAllRemoteDevices();
            
            if("".equals(serviceType)) {
                upnpService.getControlPoint().search();
            } else {
                UDAServiceType st =  new UDAServiceType(serviceType);
                upnpService.getControlPoint().search(new UDAServiceTypeHeader(st));
            }
        }
    }
    
    /**
     * 切换网络开关，并返回切换后的状态
     */
    public boolean toggleNetwork() {
        // Call this only when isWifiRouter returns true; otherwise the cast throws
        // ClassCastException.
        SwitchableRouter router = (SwitchableRouter)upnpService.getRouter();
        
        if (router.isEnabled()) {
            router.disable();
        } else {
            router.enable();
        }
        
        // Returns the state after the toggle: true means the router was just enabled.
        return router.isEnabled();
    }
    
    /**
     * 判断是否WIFI
     */
    public boolean isWifiRouter() {
        return upnpService.getRouter() instanceof SwitchableRouter;
    }
    
    private UpnpServiceProxy() {}
    
    private static UpnpServiceProxy singleton = null;
    
    public static UpnpServiceProxy getSingleTon(){
        if(singleton == null) {
            singleton = new UpnpServiceProxy();
        }
        return singleton;
    }
    
    /**
     * 退出DLNA时需要的销毁动作
     */
    public void destroy(){
        // Only detaches the listener. The service and the device lists are left as they are;
        // BrowseRegistryListener.onExit is what clears the lists.
        if(upnpService != null && registryListener != null){
            upnpService.getRegistry().removeListener(registryListener);
        }
    }
    
    /**
     * 检测是否可以连接到视频地址所在的主机
     * @param uri 视频地址
     */
    public boolean isConnected(String uri) {
        // A malformed string makes URI.create throw IllegalArgumentException, and that is not
        // caught here.
        URI videoUri = URI.create(uri);
        String iHost = videoUri.getHost();
        String scheme = videoUri.getScheme();
        int iPort = videoUri.getPort() != -1 ? videoUri.getPort()
                : "http".equalsIgnoreCase(scheme) ? 80 : "https".equalsIgnoreCase(scheme) ? 443 : -1;
        
        //视频地址存在异常
        if(iHost == null || iPort == -1){
            return false;
        }
        
        try {
            // The Socket constructor connects or throws, so reaching the next line normally means
            // the host accepted the connection.
            Socket socket = new Socket(iHost, iPort);
            
            if (socket.isConnected()) {
                socket.close();
                return true;
            } else {
                socket.close();
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return false;
    }
    
}
