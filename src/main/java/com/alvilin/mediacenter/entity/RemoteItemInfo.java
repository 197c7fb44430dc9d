/*
 * Turns a browsed DLNA container or item into a MediaInfo for listing and playback. A container
 * keeps its DIDL id as path, type 4, and its child count as size. An item uses its first resource
 * URL as both path and icon, plus its size, duration and a MIME type. The MIME type selects type 7
 * for images, 5 for video and 6 otherwise.
 */
package com.alvilin.mediacenter.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvilin.mediacenter.cp.model.ContentItem;
import com.alvilin.mediacenter.utils.MediaUtils;

import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.container.Container;

public class RemoteItemInfo extends MediaInfo {

    private int mType;
    
    private Long mSize;
    
    private String mDuration;
    
    private String mMimeType;
    
    public String getMimeType() {
        return mMimeType;
    }
    public void setMimeType(String mMimeType) {
        this.mMimeType = mMimeType;
    }
    public Long getSize() {
        return mSize;
    }
    public void setSize(Long size) {
        this.mSize = size;
    }
    
    public String getDuration() {
        return mDuration;
    }
    public void setDuration(String duration) {
        this.mDuration = duration;
    }
    
    public RemoteItemInfo(ContentItem item) {
        mName = item.getContent().getTitle();
        if(item.isContainer()) {
            mPath = item.getContent().getId();
            mType = 4;
            Container container = (Container)item.getContent();
            // A server may leave the child count unset; in that case the size becomes 0 rather
            // than null.
            Integer temp = container.getChildCount();
            if(temp != null) {
                mSize = temp.longValue();
            } else {
                mSize = 0L;
            }
            mIconPath = null;
        } else {
            Res res = item.getContent().getFirstResource();
            mPath = res.getValue();
            mSize = res.getSize();
            mDuration = res.getDuration();
            mMimeType = MediaUtils.getMimeType(mPath);
            //从地址取不到MimeType时，使用协议信息中的类型
            if(mMimeType == null) {
                mMimeType = res.getProtocolInfo().getContentFormatMimeType().toString();
            }
            // The test is on the MIME prefix: "image/jpeg" gives 7, "video/mp4" gives 5, and
            // "audio/mpeg" or anything else gives 6.
            if(mMimeType.startsWith("image")) {
                mType = 7;
            } else if(mMimeType.startsWith("video")) {
                mType = 5;
            } else {
                mType = 6;
            }
            mIconPath = mPath;
        }
    }
    
    public RemoteItemInfo(Parcel p) {
        // Only id, name, path and icon path are read back. mType stays 0, so getType returns 0
        // after unparcelling, and size, duration and MIME type are null.
        mId = p.readInt();
        mName = p.readString();
        mPath = p.readString();
        mIconPath = p.readString();
    }
    
	public static final Parcelable.Creator<MediaInfo> CREATOR
			= new Parcelable.Creator<MediaInfo>() {

		public MediaInfo createFromParcel(Parcel source) {
			return new RemoteItemInfo(source);
		}

		public MediaInfo[] newArray(int size) {
			return new MediaInfo[size];
		}

	};
	
	@Override
	public int getType() {
		return mType;
	}
	
}
