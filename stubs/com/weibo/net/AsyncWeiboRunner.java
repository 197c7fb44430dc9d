// Stand-in for the Sina Weibo SDK's asynchronous request runner (com.weibo.net.AsyncWeiboRunner): the
// local store answers at once, and the listener hears the result on the main thread after request returns.
package com.weibo.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

public class AsyncWeiboRunner {
    private final Weibo mWeibo;

    public AsyncWeiboRunner(Weibo weibo) {
        mWeibo = weibo;
    }

    public void request(Context context, String url, WeiboParameters params, String httpMethod,
            final RequestListener listener) {
        String response = null;
        WeiboException error = null;
        try {
            response = mWeibo.request(context, url, params, httpMethod, mWeibo.getAccessToken());
        } catch (WeiboException e) {
            error = e;
        }
        final String r = response;
        final WeiboException e = error;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (e == null) {
                    listener.onComplete(r);
                } else {
                    listener.onError(e);
                }
            }
        });
    }

    public interface RequestListener {
        void onComplete(String response);

        void onIOException(IOException e);

        void onError(WeiboException e);
    }
}
