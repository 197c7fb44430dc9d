// Stand-in for the Sina Weibo SDK's error (com.weibo.net.WeiboException): the API error code and text.
package com.weibo.net;

public class WeiboException extends Exception {
    private final int mStatusCode;

    public WeiboException(String msg, int statusCode) {
        super(msg);
        mStatusCode = statusCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }
}
