// Stand-in for Cling's AndroidUpnpServiceImpl: an Android service that creates the UpnpService in
// onCreate and, once a network is connected (checked after onCreate and on every connectivity
// change), switches its router on and calls onEthUpnpInit for Ethernet or onWifiUpnpInit for any
// other network. Losing the network switches the router off. onDestroy calls onUpnpDestroy, then
// shuts the UpnpService down.
package org.teleal.cling.android;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.teleal.cling.UpnpService;

public class AndroidUpnpServiceImpl extends Service {
    protected UpnpService upnpService;
    private boolean networkUp;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkNetwork();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        upnpService = new UpnpService();
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        handler.post(this::checkNetwork);
    }

    private void checkNetwork() {
        if (upnpService == null) {
            return;
        }
        NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        boolean up = info != null && info.isConnected();
        if (up && !networkUp) {
            upnpService.getRouter().enable();
            if (info.getType() == ConnectivityManager.TYPE_ETHERNET) {
                onEthUpnpInit();
            } else {
                onWifiUpnpInit();
            }
        } else if (!up) {
            upnpService.getRouter().disable();
        }
        networkUp = up;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(networkReceiver);
        onUpnpDestroy();
        upnpService.shutdown();
        upnpService = null;
        super.onDestroy();
    }

    /** The network is up over Wi-Fi (or any network but Ethernet). */
    protected void onWifiUpnpInit() {
    }

    protected void onEthUpnpInit() {
    }

    /** The service is going; upnpService is still set. */
    protected void onUpnpDestroy() {
    }
}
