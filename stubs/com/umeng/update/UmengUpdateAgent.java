// Stand-in for Umeng's update SDK (com.umeng.update.UmengUpdateAgent): there is no update server, so
// every check finds the installed version is the newest one.
package com.umeng.update;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class UmengUpdateAgent {

    /** The silent check at start: with no newer version nothing is shown. */
    public static void update(Context context) {
        Log.i("UmengUpdateAgent", "no update");
    }

    /** The check a user asks for: says that no newer version exists. */
    public static void forceUpdate(Context context) {
        Toast.makeText(context, "已是最新版本", Toast.LENGTH_SHORT).show();
    }
}
