/*
 * Forwards debug, info, verbose and warning messages to android.util.Log only when
 * BuildConfig.DEBUG is true, so release builds print nothing through these four levels.
 */
package com.alvilin.mediacenter.utils;

import android.util.Log;

import com.alvilin.mediacenter.BuildConfig;

/**
 * Logs only in debug builds.
 */
public class LogUtil {
    public static void d(String tag, String msg) {
        if (BuildConfig.DEBUG) Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (BuildConfig.DEBUG) Log.i(tag, msg);
    }

    public static void v(String tag, String msg) {
        if (BuildConfig.DEBUG) Log.v(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (BuildConfig.DEBUG) Log.w(tag, msg);
    }
}
