/*
 * Parcelable contract for a single comment, giving its id, text, author, creation time and the
 * post it refers to.
 */
package com.alvilin.mediacenter.share;

import android.content.Context;
import android.os.Parcelable;

public interface IComment extends Parcelable{
    
    String getId();
    
    /**获取发表时间*/
    String getCreateTime(Context context);
    
    /**获取评论文字内容*/
    String getText();
    
    /**获取评论作者*/
    IUser getUser();
    
    /**
     * 获取此评论的微博信息
     * 如果为空 表示不是微博那边转发过来的评论
     */
    IWeibo getWeibo();
}
