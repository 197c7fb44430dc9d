/*
 * Parcelable contract for one post: its id in string and int form, text, picture, video links,
 * author and the reposted original. It also carries comment and repost counts that callers may
 * overwrite. The two list methods take a context, a maxId and a count, and return their result as
 * a String.
 */
package com.alvilin.mediacenter.share;

import android.content.Context;
import android.os.Parcelable;

import java.util.List;

public interface IWeibo extends Parcelable{

    /**获取发表时间*/
    String getCreateTime();
    /**获取发表时间*/
    String getCreateTime(Context context);
    
    /**获取微博id*/
    String getId();

    /**转Id为int,子类自己实现的转换。不同平台可能Id可能为String,int,long等*/
    int getIdInt64();
    
    /**获取评论数*/
    int getCommentCount();
    
    void setCommentCount(int count);
    
    /**获取转发数*/
    int getRepostCount();
    
    void setRepostCount(int count);

    /**获取图片*/
    String getPicture();
    
    /**获取文字类容*/
    String getText();

    /**获取被转发的原微博*/
    IWeibo getRepostWeibo();
    
    /**获取转发文字*/
    String getRepostText();
    
    /**获取评论列表*/
    String getCommentList(Context context, String maxId, int count);
    
    /**获取转发列表*/
    String getRepostList(Context context, String maxId, int count);
    
    IUser getUser();
    
    /**
     * 获取视频链接
     */
    List<String> getVideo();
    
}
