/*
 * Contract pairing an emoticon's text code with the URI of its icon.
 */
package com.alvilin.mediacenter.share;

public interface IEmotion {
    
    /**文字描述中的文字*/
    String getValue();
    
    /**实际的表情图标Uri*/
    String getUri();
}
