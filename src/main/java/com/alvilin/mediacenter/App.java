/*
 * Application subclass that reads the thumbnail width and height in pixels into static fields at
 * process start, and holds the static activity list that Home finishes on back.
 */
package com.alvilin.mediacenter;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

public class App extends Application {

    static List<Activity> mActivityList = new ArrayList<Activity>();

    /** Size of the video thumbnails, in pixels. */
    public static int sBITMAPW;
    public static int sBITMAPH;

    @Override
    public void onCreate() {
        super.onCreate();
        sBITMAPW = getResources().getDimensionPixelSize(R.dimen.thumbnail_w);
        sBITMAPH = getResources().getDimensionPixelSize(R.dimen.thumbnail_h);
    }
}
