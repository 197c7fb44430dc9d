// Stand-in for the Sina Weibo Android SDK (com.weibo.net.Weibo): signs in locally and answers the API v2
// URLs the app requests from LocalWeibo, a store seeded from stubs/data/weibo.json. No network.
package com.weibo.net;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Weibo {
    private static Weibo sInstance;
    private Token mAccessToken;

    public static synchronized Weibo getInstance() {
        if (sInstance == null) {
            sInstance = new Weibo();
        }
        return sInstance;
    }

    public static String getAppKey() {
        return "mediacenter";
    }

    public Token getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(Token token) {
        mAccessToken = token;
    }

    /** Signs in as the store's own user; the listener hears access_token, expires_in and uid on the main thread. */
    public void authorize(Context context, final WeiboDialogListener listener) {
        final Bundle values = LocalWeibo.get().signIn();
        mAccessToken = new Token(values.getString("access_token"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onComplete(values);
            }
        });
    }

    public String request(Context context, String url, WeiboParameters params, String httpMethod,
            Token token) throws WeiboException {
        return LocalWeibo.get().answer(url, params, httpMethod, token == null ? null : token.getToken());
    }
}
