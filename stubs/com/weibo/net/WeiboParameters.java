// Stand-in for the Sina Weibo SDK's request parameters (com.weibo.net.WeiboParameters).
package com.weibo.net;

import java.util.HashMap;
import java.util.Map;

public class WeiboParameters {
    private final Map<String, String> mParams = new HashMap<String, String>();

    public void add(String key, String value) {
        mParams.put(key, value);
    }

    public String getValue(String key) {
        return mParams.get(key);
    }
}
