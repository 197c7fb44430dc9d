package com.alvilin.mediacenter;

import android.content.Intent;
import android.os.Bundle;

import com.alvilin.mediacenter.cp.listener.BrowseRegistryListener;
import com.alvilin.mediacenter.cp.proxy.UpnpServiceProxy;
import com.alvilin.mediacenter.cp.service.BrowserUpnpService;
import com.alvilin.mediacenter.view.ContentView;
import com.alvilin.mediacenter.view.HeaderView;

/**
 * Host of the DLNA browser: ContentView lists the media servers found and browses their folders.
 * Back goes up one folder, and leaves the screen from the server list. Discovery runs as Home
 * runs it, so this entry finds the servers by itself.
 */
public class Dlna extends BaseActivity {

    private ContentView mContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlna);
        mContent = (ContentView) findViewById(R.id.content);
        mContent.setHeader((HeaderView) findViewById(R.id.header));
        mContent.load(ContentView.STATE_LOAD_DLNA);
    }

    @Override
    protected void onResume() {
        startService(new Intent(this, BrowserUpnpService.class));
        UpnpServiceProxy.getSingleTon().setRegistryListener(new BrowseRegistryListener(this));
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        if (!mContent.showParent()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        mContent.cleanUp();
        stopService(new Intent(this, BrowserUpnpService.class));
        BrowseRegistryListener.onExit();
        super.onDestroy();
    }
}
