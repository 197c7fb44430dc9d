/*
 * Reads an emoticon's text code from "value" and its icon URI from "url"; getString throws
 * JSONException if either key is missing.
 */
package com.alvilin.mediacenter.share;

import org.json.JSONException;
import org.json.JSONObject;

public class SinaEmotions implements IEmotion {

    private String mValue;
    private String mIconUri;
    
    public SinaEmotions(JSONObject jsonObject) throws JSONException {
        mValue = jsonObject.getString("value");
        mIconUri = jsonObject.getString("url");
    }

    public String getValue() {
        return mValue;
    }

    public String getUri() {
        return mIconUri;
    }

}
