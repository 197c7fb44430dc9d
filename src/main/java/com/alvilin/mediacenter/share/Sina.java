/*
 * Builds a user from a JSON object and carries it across components as a Parcel. The Parcel
 * constructor reads the uid, name and profile URI in exactly the order writeToParcel writes them.
 */
package com.alvilin.mediacenter.share;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Sina implements IUser {
    
    private int mUid;
    private String uName;
    private String mProfileUri;
    
    /**
     * getInt and getString throw JSONException when id, screen_name or profile_image_url is
     * missing, so no half-filled user is returned; getInt also throws when the id cannot be read
     * as a number.
     */
    public Sina(JSONObject jsonObject) throws JSONException {
        // set user info
        mUid = jsonObject.getInt("id");
        uName = jsonObject.getString("screen_name");
        mProfileUri = jsonObject.getString("profile_image_url");
        
    }
    
    public int getUid() {
        return mUid;
    }
    
    public String getUName() {
        return uName;
    }
    
    public String getProfileUri() {
        return mProfileUri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mUid);
        dest.writeString(uName);
        dest.writeString(mProfileUri);
    }
    
    public static final Parcelable.Creator<IUser> CREATOR 
        = new Creator<IUser>() {

        @Override
        public IUser createFromParcel(Parcel in) {
            return new Sina(in);
        }

        @Override
        public IUser[] newArray(int size) {
            return new IUser[size];
        }
    };
    
    public Sina(Parcel in){
        mUid = in.readInt();
        uName = in.readString();
        mProfileUri = in.readString();
    }
}
