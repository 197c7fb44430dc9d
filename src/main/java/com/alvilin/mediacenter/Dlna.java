package com.alvilin.mediacenter;

import android.os.Bundle;

import com.alvilin.mediacenter.view.ContentView;
import com.alvilin.mediacenter.view.HeaderView;

/**
 * Host of the DLNA browser: ContentView lists the media servers found and browses their folders.
 * Back goes up one folder, and leaves the screen from the server list.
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
    public void onBackPressed() {
        if (!mContent.showParent()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        mContent.cleanUp();
        super.onDestroy();
    }
}
