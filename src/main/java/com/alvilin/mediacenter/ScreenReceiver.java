package com.alvilin.mediacenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alvilin.mediacenter.cp.proxy.UpnpServiceProxy;

/**
 * Switches the UPnP wifi router off while the screen is off and on again with the screen.
 */
public class ScreenReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        UpnpServiceProxy proxy = UpnpServiceProxy.getSingleTon();
        if (proxy.getUpnpService() == null || !proxy.isWifiRouter()) {
            return;
        }
        boolean screenOn = Intent.ACTION_SCREEN_ON.equals(intent.getAction());
        // toggleNetwork toggles the router and returns its new state, so a second call undoes a
        // toggle that went the wrong way.
        if (proxy.toggleNetwork() != screenOn) {
            proxy.toggleNetwork();
        }
    }
}
