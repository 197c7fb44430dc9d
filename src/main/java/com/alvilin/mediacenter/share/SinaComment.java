/*
 * Builds a comment from a JSON object, with its author as a Sina user and, when a status object is
 * present, the post as a SinaWeibo. getCreateTime turns the stored created_at text into a relative
 * label taken from string resources. Parcelling writes id, text, raw time, user and post in one
 * fixed order, which the Parcel constructor reads back.
 */
package com.alvilin.mediacenter.share;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvilin.mediacenter.R;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class SinaComment implements IComment {
    
    private String mId;
    private String mText;
    private String mCreateTime;
    private IUser mUser;
    private IWeibo mWeibo;
    
    public SinaComment(JSONObject jsonObject) throws JSONException {
        mId = jsonObject.getString("id");
        mCreateTime = jsonObject.getString("created_at");
        mText = jsonObject.getString("text");
        mUser = new Sina(jsonObject.getJSONObject("user"));
        // optJSONObject returns null instead of throwing when status is absent, which leaves
        // mWeibo null.
        if (jsonObject.optJSONObject("status") != null) {
            mWeibo = new SinaWeibo(jsonObject.getJSONObject("status"));
        }
    }
    
    public String getId() {
        return mId;
    }
    
    @Override
    public String getCreateTime(Context context) {
        TimeZone zone = TimeZone.getTimeZone("GMT+8:00");
        Calendar create = Calendar.getInstance();
        create.setTimeZone(zone);
        // Splitting on spaces and colons expects the tokens weekday, month name, day, hour, minute
        // and second, with the year as the last token; a shorter or reordered string makes
        // parseInt or the array index throw.
        String[] createArray = mCreateTime.split(" |:");
        create.set(Integer.parseInt(createArray[createArray.length - 1]),
                SinaUtils.getMonth(createArray[1]), Integer.parseInt(createArray[2]),
                Integer.parseInt(createArray[3]), Integer.parseInt(createArray[4]),
                Integer.parseInt(createArray[5]));
        Calendar now = Calendar.getInstance();
        // Each field is compared on its own, from year down to minute, and only a positive
        // difference returns. A zero or negative difference falls through to the next field, so a
        // comment from late in the previous year reads as one year ago whatever the month gap.
        int year = now.get(Calendar.YEAR) - create.get(Calendar.YEAR);
        if (year > 0) {
            return String.format(context.getString(R.string.text_post_year_ago), year);
        }

        int month = now.get(Calendar.MONTH) - create.get(Calendar.MONTH);
        if (month > 0) {
            return String.format(context.getString(R.string.text_post_month_ago), month);
        }

        int day = now.get(Calendar.DAY_OF_MONTH) - create.get(Calendar.DAY_OF_MONTH);
        if (day > 0) {
            return String.format(context.getString(R.string.text_post_day_ago), day);
        }

        int hour = now.get(Calendar.HOUR_OF_DAY) - create.get(Calendar.HOUR_OF_DAY);
        if (hour > 0) {
            return String.format(context.getString(R.string.text_post_hour_ago), hour);
        }

        int min = now.get(Calendar.MINUTE) - create.get(Calendar.MINUTE);
        if (min > 0) {
            return String.format(context.getString(R.string.text_post_minute_ago), min);
        }
        
        // Reached when no field from year to minute is ahead of the creation time.
        return context.getString(R.string.text_post_second_ago);
    }
    
    public String getText() {
        return mText;
    }
    
    public IUser getUser() {
        return mUser;
    }
    
    public IWeibo getWeibo() {
        return mWeibo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mText);
        dest.writeString(mCreateTime);
        // writeParcelable records the concrete class and accepts null, so a missing post survives
        // the round trip as null.
        dest.writeParcelable(mUser, flags);
        dest.writeParcelable(mWeibo, flags);
    }
    
    public static final Parcelable.Creator<IComment> CREATOR 
        = new Creator<IComment>() {

        @Override
        public IComment createFromParcel(Parcel in) {
            return new SinaComment(in);
        }

        @Override
        public IComment[] newArray(int size) {
            return new IComment[size];
        }
    };
    
    public SinaComment(Parcel in){
        mId = in.readString();
        mText = in.readString();
        mCreateTime = in.readString();
        // The class loader lets readParcelable load the concrete classes named in the parcel, such
        // as Sina.
        mUser = in.readParcelable(IUser.class.getClassLoader());
        mWeibo = in.readParcelable(IWeibo.class.getClassLoader());
    }
}
