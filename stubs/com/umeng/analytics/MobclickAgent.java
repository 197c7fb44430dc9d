// Stand-in for Umeng's analytics and online-config SDK (com.umeng.analytics.MobclickAgent): events are
// logged, and each online parameter is read from the Java system property "umeng.<param>" ("" when unset).
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public static void onEvent(Context context, String event) {
        Log.i(TAG, "event " + event);
    }

    public static void onEvent(Context context, String event, String label) {
        Log.i(TAG, "event " + event + ": " + label);
    }

    public static String getConfigParams(Context context, String param) {
        return System.getProperty("umeng." + param, "");
    }
}
