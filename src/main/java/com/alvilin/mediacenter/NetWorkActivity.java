/*
 * Turns Android connectivity broadcasts into two hooks for subclass screens. The receiver lives
 * from onCreate to onDestroy, so the hooks also fire while the screen is stopped. Each broadcast
 * is judged by the active network at that moment, not by the intent's own extras.
 */
package com.alvilin.mediacenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

/**
 * A screen told when the network comes and goes: onNetWorkConnect and onNetWorkDisconnect follow
 * each connectivity change, and the state at start.
 */
public class NetWorkActivity extends BaseActivity {
    private final BroadcastReceiver mNetWorkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // No active network (null) counts as disconnected, and so does a network that exists
            // but is not yet connected.
            if (info != null && info.isConnected()) {
                onNetWorkConnect();
            } else {
                onNetWorkDisconnect();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver(mNetWorkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mNetWorkReceiver);
        super.onDestroy();
    }

    protected void onNetWorkConnect() {
    }

    protected void onNetWorkDisconnect() {
    }
}
