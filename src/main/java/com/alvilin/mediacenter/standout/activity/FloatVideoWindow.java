package com.alvilin.mediacenter.standout.activity;

import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.alvilin.mediacenter.R;
import com.alvilin.mediacenter.standout.StandOutWindow;
import com.alvilin.mediacenter.view.FloatViewManager;

/**
 * The floating video window: layout_floatwindow, 4:3, four fifths of the screen's shorter side
 * wide, driven by FloatViewManager with the launch intent's extras. A tap shows or hides the
 * bottom bar.
 */
public class FloatVideoWindow extends StandOutWindow {
    private FloatViewManager mManager;

    @Override
    protected View createView(Intent intent, WindowManager.LayoutParams params) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        params.width = Math.min(dm.widthPixels, dm.heightPixels) * 4 / 5;
        params.height = params.width * 3 / 4;
        View view = LayoutInflater.from(this).inflate(R.layout.layout_floatwindow, null);
        mManager = new FloatViewManager(this, view);
        mManager.setVideoPath(intent);
        return view;
    }

    @Override
    protected void onTap() {
        mManager.bottomAnimation();
    }

    @Override
    protected void onClose() {
        mManager.onDrestroy();
    }
}
