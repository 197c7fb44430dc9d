/*
 * Holds one Sina Weibo post, built either from the service's JSON or from a Parcel, and serves it
 * through IWeibo. The JSON constructor recurses into retweeted_status, so a repost carries its
 * original as a nested SinaWeibo that getRepostText, getPicture and getRepostWeibo fall back on.
 * writeToParcel and the Parcel constructor must use the same field order, and CREATOR sends
 * unparcelling to that constructor. getCommentList and getRepostList query the API with this
 * post's idstr and return the raw response text.
 */
package com.alvilin.mediacenter.share;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alvilin.mediacenter.R;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboException;
import com.weibo.net.WeiboParameters;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class SinaWeibo implements IWeibo {

	/**
	 * Numeric form of the id; mId keeps the string idstr, which the API requests send.
	 */
	private int mId64;
	private String mId;
	private int mRepCount;
	private int mComCount;
	private String mText;
	//微博的创建时间
	private String mCreateTime;
	private List<String> mVideos = new ArrayList<String>();
	private IUser mUser;
	// 注:该对象是被转发的原微博,并不是该weibo对象被其他人转发所产生的微博
	private SinaWeibo mRetweetedStatus;
	//图片
	private String mPicture;
	/**
	 * Throws NullPointerException on null input, and JSONException when id, idstr, created_at or
	 * text is missing, because those are read without a has check; the other fields are optional
	 * and stay 0 or null when absent.
	 */
	public SinaWeibo(JSONObject json) throws JSONException {
		if (json == null)
			throw new NullPointerException();
		System.out.println(json);
		mId64 = json.getInt("id");
		mId = json.getString("idstr");
		mCreateTime = json.getString("created_at");
		mText = json.getString("text");
		if (json.has("user"))
			mUser = new Sina(json.getJSONObject("user"));
		if (json.has("reposts_count"))
			mRepCount = json.getInt("reposts_count");
		if (json.has("comments_count"))
			mComCount = json.getInt("comments_count");
		// Builds the reposted original with this same constructor, so the nesting depth follows
		// the JSON.
		if (json.has("retweeted_status"))
			mRetweetedStatus = new SinaWeibo(
					json.getJSONObject("retweeted_status"));
		if (json.has("bmiddle_pic")) {
			mPicture = json.getString("bmiddle_pic");
		}
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; reordering either side shifts
	 * every later value.
	 */
	public SinaWeibo(Parcel in) {
		mId64 = in.readInt();
		mComCount = in.readInt();
		mRepCount = in.readInt();
		mId = in.readString();
		mText = in.readString();
		mCreateTime = in.readString();
		in.readStringList(mVideos);
		mUser = in.readParcelable(IUser.class.getClassLoader());
		mRetweetedStatus = in.readParcelable(IWeibo.class.getClassLoader());
	}

	@Override
	public int getIdInt64() {
		return mId64;
	}

	@Override
	public String getId() {
		return mId;
	}

	@Override
	public int getRepostCount() {
		return mRepCount;
	}

	@Override
	public int getCommentCount() {
		return mComCount;
	}

	@Override
	public IUser getUser() {
		return mUser;
	}

	@Override
	public String getText() {
		return mText;
	}

	/**
	 * Returns an empty string, not null, when this post is not a repost.
	 */
	@Override
	public String getRepostText() {
		return (mRetweetedStatus != null ? mRetweetedStatus.getText() : "");
	}

	@Override
	public String getCreateTime() {
		return mCreateTime;
	}

	/**
	 * Splits mCreateTime on spaces and colons, so a value shaped like weekday, month name, day,
	 * hh:mm:ss, zone, year gives month at index 1, day 2, hour 3, minute 4, second 5 and the year
	 * as the last token.
	 */
	@Override
	public String getCreateTime(Context context) {
		Calendar create = Calendar.getInstance();
		create.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		String[] creates = mCreateTime.split(" |:");
		create.set(Integer.parseInt(creates[creates.length - 1]),
				SinaUtils.getMonth(creates[1]), Integer.parseInt(creates[2]),
				Integer.parseInt(creates[3]), Integer.parseInt(creates[4]),
				Integer.parseInt(creates[5]));
		// Reads the current time in the same GMT+8 zone, so its fields compare directly with the
		// parsed ones.
		Calendar now = Calendar.getInstance(create.getTimeZone());
		String text = null;
		// Compares calendar fields, both in GMT+8, not elapsed time: posted Dec 31 and read Jan 1
		// gives "1 year ago".
		int interval = now.get(Calendar.YEAR) - create.get(Calendar.YEAR);
		// Picks the largest unit whose field difference is positive; e.g. posted at 14:00 on the
		// 10th and read at 09:00 on the 12th of the same month gives a day difference of 2, so
		// text_post_day_ago is formatted with 2.
		if (interval > 0) {
			text = String.format(
					context.getString(R.string.text_post_year_ago), interval);
		} else {
			interval = now.get(Calendar.MONTH) - create.get(Calendar.MONTH);
			if (interval > 0) {
				text = String.format(
						context.getString(R.string.text_post_month_ago),
						interval);
			} else {
				interval = now.get(Calendar.DAY_OF_MONTH)
						- create.get(Calendar.DAY_OF_MONTH);
				if (interval > 0) {
					text = String.format(
							context.getString(R.string.text_post_day_ago),
							interval);
				} else {
					interval = now.get(Calendar.HOUR_OF_DAY)
							- create.get(Calendar.HOUR_OF_DAY);
					if (interval > 0) {
						text = String.format(
								context.getString(R.string.text_post_hour_ago),
								interval);
					} else {
						interval = now.get(Calendar.MINUTE)
								- create.get(Calendar.MINUTE);
						if (interval > 0)
							text = String
									.format(context
											.getString(R.string.text_post_minute_ago),
											interval);
						else
							text = context
									.getString(R.string.text_post_second_ago);
					}
				}
			}
		}
		return text;
	}

	@Override
	public List<String> getVideo() {
		return mVideos;
	}

	/**
	 * Returns this post's own bmiddle_pic when it is non-empty, otherwise the reposted original's
	 * picture, searched recursively, and null when neither has one.
	 */
	@Override
	public String getPicture() {
		/** 转发和原微博都有可能包含图片 */
		return (!TextUtils.isEmpty(mPicture) ? mPicture
				: (mRetweetedStatus != null ? mRetweetedStatus.getPicture()
						: null));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mId64);
		dest.writeInt(mComCount);
		dest.writeInt(mRepCount);
		dest.writeString(mId);
		dest.writeString(mText);
		dest.writeString(mCreateTime);
		dest.writeStringList(mVideos);
		dest.writeParcelable(mUser, flags);
		dest.writeParcelable(mRetweetedStatus, flags);
	}

	public static final Parcelable.Creator<IWeibo> CREATOR = new Parcelable.Creator<IWeibo>() {

		@Override
		public IWeibo createFromParcel(Parcel source) {
			return new SinaWeibo(source);
		}

		@Override
		public IWeibo[] newArray(int size) {
			return new IWeibo[size];
		}

	};

	/**
	 * Sends a GET to comments/show.json with the app key, idstr, max_id and count, and returns the
	 * response body; a WeiboException is printed and yields null.
	 */
	@Override
	public String getCommentList(Context context, String maxid, int count) {
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("source", Weibo.getAppKey());
		bundle.add("id", mId);
		bundle.add("max_id", maxid);
		bundle.add("count", "" + count);
		String rlt = null;
		try {
			rlt = Weibo.getInstance().request(context,
					SinaUtils.API + "comments/show.json", bundle, "GET",
					Weibo.getInstance().getAccessToken());
		} catch (WeiboException e) {
			e.printStackTrace();
		}
		return rlt;
	}

	/**
	 * Builds the same request as getCommentList but against statuses/repost_timeline.json, and
	 * also returns null on failure.
	 */
	@Override
	public String getRepostList(Context context, String maxid, int count) {
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("source", Weibo.getAppKey());
		bundle.add("id", mId);
		bundle.add("max_id", maxid);
		bundle.add("count", "" + count);
		String rlt = null;
		try {
			rlt = Weibo.getInstance().request(context,
					SinaUtils.API + "statuses/repost_timeline.json", bundle,
					"GET", Weibo.getInstance().getAccessToken());
		} catch (WeiboException e) {
			e.printStackTrace();
		}
		return rlt;
	}

	@Override
	public IWeibo getRepostWeibo() {
		return mRetweetedStatus;
	}

	/**
	 * Only changes the in-memory count; no request is made here.
	 */
	@Override
	public void setRepostCount(int count) {
		mRepCount = count;
	}

	@Override
	public void setCommentCount(int count) {
		mComCount = count;
	}

}
