/*
 * Holds one TV channel for playback and display: its id, name, stream path, icon, backup stream
 * paths, channel type ids and the program now airing. Either setCurrentProgram overload fills the
 * program fields. It reads the day's program list through ChannelDataSourceImpl, takes the current
 * and next entries, and derives elapsed time and duration in milliseconds. initCurrentProgram
 * clears those fields. The Parcel constructor restores id, name, path and icon path, then the last
 * date, backup paths and type; program, favourite, HD, mode and channel type fields are not
 * carried.
 */
package com.alvilin.mediacenter.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvilin.mediacenter.utils.BitmapLoader;
import com.alvilin.mediacenter.utils.MediaUtils;
import com.alvilin.mediacenter.utils.TvLoader;
import com.alvilin.tv.channel.datasource.impl.ChannelDataSourceImpl;
import com.alvilin.tv.channel.entity.Channel;
import com.alvilin.tv.channel.entity.Program;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TVInfo extends MediaInfo {
	public static final String HD_FLAG = "HD";
	/**
	 * Milliseconds in one day (24×60×60×1000), used to wrap time differences past midnight.
	 */
	private static final long DAY = 86400000;
	
    private boolean isHD = false;
    private boolean isFav = false;

    private String mProgram;
    private String mStartTime;
    private String mEndTime;
    private String mLastDate;
    
    private int mCurrentTime;
    private int mDuration;
	
	private List<String> mBackUpPath = new ArrayList<String>();
	public String mode;
	/**
	 * Defaults to 2. Type 8 marks a custom channel: it gets only the custom type id and skips
	 * program loading.
	 */
	private int mType = 2;
	
	//各渠道的类型id(CCTV, CATV, WEISHI...).
	private String[] mChannelTypes;
	
	/**
	 * The Context overload sets this before loading, so it is true even if loading then fails.
	 */
	public boolean isLoadProgram = false; //是否已经加载过EPG

	public void setIconStr(String s) {
		mIconPath = s;
	}

	public String getProgram() {
		return mProgram;
	}

	public void setProgram(String p) {
		mProgram = p;
	}

	public String getStartTime() {
		return mStartTime;
	}

	public void setStartTime(String startTime) {
		mStartTime = startTime;
	}

	public String getEndTime() {
		return mEndTime;
	}

	public void setEndTime(String endTime) {
		mEndTime = endTime;
	}

	public int getDuration() {
		return mDuration;
	}

	public void setDuration(int duration) {
		mDuration = duration;
	}

	public int getCurrentTime() {
		return mCurrentTime;
	}

	public void setCurrentTime(int currentTime) {
		mCurrentTime = currentTime;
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

	public boolean isHD() {
		return isHD;
	}

	public void setHD(boolean isHD) {
		this.isHD = isHD;
	}

	public void setLastDate(String lastDate) {
		mLastDate = lastDate;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// These three values follow whatever super writes. TVInfo(Parcel) reads them back in this
		// same order after the four base fields, so both sides must change together.
		dest.writeString(mLastDate);
		dest.writeStringList(mBackUpPath);
		dest.writeInt(mType);
	}
	
    /**
     * 设置指定时间的节目单内容
     * @param source，ChannelDataSourceImpl实例
     * @param file缓存的File实例
     */
    public void setCurrentProgram(ChannelDataSourceImpl source, File file) {
        try {
            Date nowDate = new Date();
            // If the source throws or returns null, the catch below leaves the program fields as
            // they were.
            List<Program> list = source.getProgramList(mId, nowDate, file, TvLoader.CACHE_TIME);
            int end= source.getCurrentProgramIndex(list, nowDate);
            // An index outside the list, such as -1, leaves the fields unchanged.
            if(end < list.size() && end >= 0){
                Program p = list.get(end);
                setProgram(p.programName);
                setStartTime(p.playTime);
                Program p2;
                if(end+1 >= list.size()){
                    //当前为最后一个节目时，取第一个节目作为下一个
                    p2 = list.get(0);
                } else {
                    p2 = list.get(end+1);
                }
                
                // playTime must split into at least two parts on ":"; otherwise the index error is
                // caught and the remaining fields are not set.
                String[] arrTimeS = p.playTime.split(":");
                String[] arrTimeE = p2.playTime.split(":");
                Calendar now = Calendar.getInstance();
                now.setTime(new Date());
                
                setEndTime(p2.playTime);
                
                // Seconds are dropped, so 14:37:50 gives 14×3,600,000 + 37×60,000 = 52,620,000.
                long currentTime = now.get(Calendar.HOUR_OF_DAY)*60*60*1000 + now.get(Calendar.MINUTE)*60*1000;
               
                long startTime = MediaUtils.timeToLong(arrTimeS[0], arrTimeS[1]);
                long endTime = MediaUtils.timeToLong(arrTimeE[0], arrTimeE[1]);
                // Both values are measured from the start time. A time before the start lies
                // after midnight, so a day is added: 22:00 to 00:00 lasts two hours.
                setCurrentTime((int)((currentTime-startTime+DAY)%DAY));
                setDuration((int)((endTime-startTime+DAY)%DAY));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	public void initCurrentProgram(){
		// Needed because setCurrentProgram leaves the fields untouched when no program matches, so
		// clearing first avoids showing another program's data.
		mProgram = null;
		mStartTime = null;
		mEndTime = null;
		mCurrentTime = 0;
		mDuration = 0;
	}
	
    /**
     * 设置指定时间的节目单内容
     * @param context，用于创建ChannelDataSourceImpl实例
     * @param file缓存的File实例
     */
    public void setCurrentProgram(Context context, File file) {
        // Custom channels return before isLoadProgram is set.
        if(mType == 8)
            return ;
        
        isLoadProgram = true;
        
        try {
            Date nowDate = new Date();
            // A new data source is built on each call; the other overload lets the caller reuse
            // one.
            ChannelDataSourceImpl source = new ChannelDataSourceImpl(context);
            
            List<Program> list = source.getProgramList(
                    mId, nowDate, file, TvLoader.CACHE_TIME);
            
            int end= source.getCurrentProgramIndex(list, nowDate);
            
            if(end < list.size() && end >= 0){
                Program p = list.get(end);
                setProgram(p.programName);
                setStartTime(p.playTime);
                
                Program p2;
                if(end+1 >= list.size()){
                    //当前为最后一个节目时，取第一个节目作为下一个
                    p2 = list.get(0);
                } else {
                    p2 = list.get(end+1);
                }
                
                String[] arrTimeS = p.playTime.split(":");
                String[] arrTimeE = p2.playTime.split(":");
                Calendar now = Calendar.getInstance();
                now.setTime(new Date());
                
                setEndTime(p2.playTime);
                
                long currentTime = now.get(Calendar.HOUR_OF_DAY)*60*60*1000 + now.get(Calendar.MINUTE)*60*1000;
                
                long startTime = MediaUtils.timeToLong(arrTimeS[0], arrTimeS[1]);
                long endTime = MediaUtils.timeToLong(arrTimeE[0], arrTimeE[1]);
                // Suppose timeToLong counts milliseconds since midnight, as currentTime does. With
                // a start of 23:30 and a current time of 00:10, (600,000 − 84,600,000 +
                // 86,400,000) % 86,400,000 = 2,400,000, which is 40 minutes.
                setCurrentTime((int)((currentTime-startTime+DAY)%DAY));
                // When the next program is the wrapped first entry, for example 06:00 after 23:30,
                // the duration comes out as six and a half hours.
                setDuration((int)((endTime-startTime+DAY)%DAY));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	public TVInfo(Parcel p) {
		mId = p.readInt();
		mName = p.readString();
		mPath = p.readString();
		mIconPath = p.readString();
		mLastDate = p.readString();
		// Fills the list created at field initialization; the order mirrors writeToParcel.
		p.readStringList(mBackUpPath);
		mType = p.readInt();
	}
	
	public static final Parcelable.Creator<MediaInfo> CREATOR
			= new Parcelable.Creator<MediaInfo>() {

		public MediaInfo createFromParcel(Parcel source) {
			return new TVInfo(source);
		}

		public MediaInfo[] newArray(int size) {
			return new TVInfo[size];
		}

	};
	
	public TVInfo(Channel ci, int type){
		mId = ci.channelId;
		mIconPath = ci.iconUrl;
		mName = ci.channelName;
		mPath = ci.channelUrl;
		// The list is taken from the channel as it is; addPathToBackup creates a new list if this
		// leaves the field null.
		mBackUpPath = ci.secondsUrl;
		mode = ci.mode;
		mType = type;
		// Type 8 ignores the channel's own types and lists only the custom type id.
		if(type == 8) {
			mChannelTypes = new String[1];
			mChannelTypes[0] = String.valueOf(TvLoader.CUSTOM_TYPE.id);
		} else {
			mChannelTypes = ci.types;
		}
	}
	
	@Override
	public Bitmap getDefThumbnail() {
		return BitmapLoader.getTVDefBitmap();
	}

	@Override
	public final int getType() {
		return mType;
	}
	
	public List<String> getBackUP() {
		return mBackUpPath;
	}
	
	public String[] getChannelTypes() {
		return mChannelTypes;
	}
	
	public void addPathToBackup(String path) {
		if(mBackUpPath == null) {
			mBackUpPath = new ArrayList<String>();
		}
		// Duplicates and the channel's main path are skipped, so adding the channel's own URL
		// changes nothing.
		if(!mBackUpPath.contains(path) && !mPath.equals(path)) {
			mBackUpPath.add(path);
		}
	}
}
