package com.alvilin.mediacenter.entity;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base of every item the lists show: local videos, channels, remote items and devices. The base
 * fields are parcelled first, in the order the subclasses' Parcel constructors read them.
 */
public abstract class MediaInfo implements Parcelable {
    protected int mId;
    protected String mName;
    protected String mPath;
    protected String mIconPath;

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getPath() {
        return mPath;
    }

    public String getIconPath() {
        return mIconPath;
    }

    public abstract int getType();

    public abstract Bitmap getDefThumbnail();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mName);
        dest.writeString(mPath);
        dest.writeString(mIconPath);
    }
}
