/*
 * Android service that starts Cling through AndroidUpnpServiceImpl and hands the inherited
 * upnpService to the shared UpnpServiceProxy. It does this on onStart and on the Wi-Fi and
 * Ethernet init hooks. Each hand-over clears the remote devices and, if a listener is set, starts
 * a new search.
 */
package com.alvilin.mediacenter.cp.service;

import android.content.Intent;

import com.alvilin.mediacenter.cp.proxy.UpnpServiceProxy;
import com.alvilin.mediacenter.utils.LogUtil;

import org.teleal.cling.android.AndroidUpnpServiceImpl;

public class BrowserUpnpService extends AndroidUpnpServiceImpl {
	
	private final static String TAG = "DLNA Control Point: BrowserUpnpService";

	UpnpServiceProxy proxy = null;
	
	@Override
	public void onCreate() {
		LogUtil.v(TAG, "-------------------- service create");
		super.onCreate();
		// The proxy is fetched after super.onCreate and before any hook can run, because the init
		// hooks call it directly.
		proxy = UpnpServiceProxy.getSingleTon();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		// upnpService may still be null here; the init hooks pass it along once it exists.
		if(upnpService != null) {
			proxy.setUpnpService(upnpService);
		}
	}
	
	@Override
	public void onDestroy() {
		LogUtil.v(TAG, "-------------------- service destroy");
		super.onDestroy();
	}
	
	@Override
	protected void onUpnpDestroy() {}

	@Override
	protected void onWifiUpnpInit() {
		proxy.setUpnpService(upnpService);
	}

	@Override
	protected void onEthUpnpInit() {
		proxy.setUpnpService(upnpService);
	}

}
