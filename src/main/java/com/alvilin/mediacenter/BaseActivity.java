package com.alvilin.mediacenter;

import android.app.Activity;
import android.os.Bundle;

import com.alvilin.mediacenter.view.TextViewToast;

/**
 * Base of the program's screens: each one is kept in App.mActivityList while it lives, so Home's
 * back can close them all, and has a reusable toast.
 */
public class BaseActivity extends Activity {
    protected TextViewToast mToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.mActivityList.add(this);
        mToast = new TextViewToast(this);
    }

    @Override
    protected void onDestroy() {
        App.mActivityList.remove(this);
        super.onDestroy();
    }
}
