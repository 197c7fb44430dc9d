// Stand-in for the Sina Weibo SDK's access token (com.weibo.net.Token).
package com.weibo.net;

public class Token {
    private final String mToken;

    public Token(String token) {
        mToken = token;
    }

    public String getToken() {
        return mToken;
    }
}
