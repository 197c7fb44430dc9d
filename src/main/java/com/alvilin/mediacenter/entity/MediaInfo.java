package com.alvilin.mediacenter.entity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alvilin.mediacenter.utils.BitmapLoader;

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

    /** The path as the Uri an intent carries (a URL, or a file path without scheme). */
    public Uri getUri() {
        return Uri.parse(mPath);
    }

    public abstract int getType();

    /** The default picture for this type; subclasses may pick their own. */
    public Bitmap getDefThumbnail() {
        return BitmapLoader.getDefThumbnail(getType());
    }

    /**
     * The same item when type and path are: a channel listed under several types, an item parcelled
     * to a player and back.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof MediaInfo && ((MediaInfo) o).getType() == getType()
                && TextUtils.equals(((MediaInfo) o).mPath, mPath);
    }

    @Override
    public int hashCode() {
        return mPath == null ? 0 : mPath.hashCode();
    }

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
