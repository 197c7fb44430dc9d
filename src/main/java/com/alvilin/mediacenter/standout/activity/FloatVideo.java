package com.alvilin.mediacenter.standout.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.alvilin.mediacenter.standout.StandOutWindow;

/**
 * Started by a player's goFloat with the extras which_video, video_uri, video_position (and data
 * or weibo): hands the launch intent to the floating window near the top left of the screen, then
 * moves the app's task to the back so that the window goes on over whatever is below.
 */
public class FloatVideo extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int margin = Math.min(dm.widthPixels, dm.heightPixels) / 10;
        StandOutWindow.show(this, FloatVideoWindow.class, getIntent(), margin, margin);
        moveTaskToBack(true);
        finish();
    }
}
