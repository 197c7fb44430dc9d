/*
 * Holds one video's library record (file size, duration, last playback position, the date that
 * position was stored and a favourite flag) on top of the common MediaInfo fields, and passes it
 * between components as a Parcel. writeToParcel appends size, duration, last seek and last date
 * after the superclass fields. The Parcel constructor reads them back in that same order, so both
 * sides must change together.
 */
package com.alvilin.mediacenter.entity;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvilin.mediacenter.utils.BitmapLoader;

public class VideoInfo extends MediaInfo{
    /** 视频文件大小 */
    private long mSize = 0;
    /** 时长 */
    private int mDuration; 
    /** 最后播放位置  */
    private int mLastSeek   = 0; 
    /** 存储播放信息时的时间 */
    private String mLastDate;
    
    private boolean isFav = false;
    public final int getType(){
        // Fixed at 1 for every video, and final so no subclass can return another value.
        return 1;
    }

    public VideoInfo(int id, String name, String path) {
        mId = id;
        mName = name;
        mPath = path;
        // The video file path doubles as the icon path, so the icon refers to the video file
        // itself.
        this.mIconPath = mPath;
    }
    
    public VideoInfo(Parcel in){
        // The first four reads must match the order MediaInfo.writeToParcel writes; the last four
        // mirror the writes in writeToParcel below.
        mId = in.readInt();
        mName = in.readString();
        mPath = in.readString();
        mIconPath = in.readString();
        mSize = in.readLong();
        mDuration = in.readInt();
        mLastSeek = in.readInt();
        mLastDate = in.readString();
    }
    @Override
    public Bitmap getDefThumbnail()
    {
        // Every video shares the one default bitmap from BitmapLoader rather than building its
        // own.
        return BitmapLoader.getVideoDefBitmap();
    }
    public long getSize() {
        return mSize;
    }

    public void setSize(long mSize) {
        this.mSize = mSize;
    }

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int mDuration) {
        this.mDuration = mDuration;
    }

    public int getLastSeek() {
        return mLastSeek;
    }

    public void setLastSeek(int mLastSeek) {
        this.mLastSeek = mLastSeek;
    }
    
    public boolean isFav() {
        return isFav;
    }

    public void setFav(boolean isFav) {
        this.isFav = isFav;
    }

    public String getLastDate() {
        return mLastDate;
    }
    public void setLastDate(String mLastDate) {
        this.mLastDate = mLastDate;
    }

    public MediaInfo createFromParcel(Parcel in) {
        return new VideoInfo(in);
    }

    public MediaInfo[] newArray(int size) {
        return new MediaInfo[size];
    }

    /**
     * Android looks up this static field to rebuild parcels; it always creates a VideoInfo, but is
     * typed to MediaInfo so its arrays can hold any media entry.
     */
    public static final Parcelable.Creator<MediaInfo> CREATOR 
            = new Creator<MediaInfo>() {

        @Override
        public MediaInfo createFromParcel(Parcel in) {
            return new VideoInfo(in);
        }

        @Override
        public MediaInfo[] newArray(int size) {
            return new MediaInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(mSize);
        dest.writeInt(mDuration);
        dest.writeInt(mLastSeek);
        dest.writeString(mLastDate);
    }
}
