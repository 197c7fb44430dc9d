/*
 * Full-screen local video player built on NPlayer. It plays the URI in its launch intent and can
 * step through a list passed under the package's ShowAll extra. When the breakpoint setting is on,
 * playback starts at the position stored for that path. When the activity is destroyed, it writes
 * the position, duration and time to the video's library row through MediaProvider and broadcasts
 * the updated record. While resumed, it listens to the accelerometer if the shake setting is on.
 * goFloat hands the current URI and position to the FloatVideo window.
 */
package com.alvilin.mediacenter;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.Vibrator;
import android.view.View;

import com.alvilin.mediacenter.entity.PlayList;
import com.alvilin.mediacenter.entity.VideoInfo;
import com.alvilin.mediacenter.player.AbsMediaPlayer;
import com.alvilin.mediacenter.standout.activity.FloatVideo;
import com.alvilin.mediacenter.utils.FloatWindowUtils;
import com.alvilin.mediacenter.utils.MediaUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class Player extends NPlayer 
	implements SensorEventListener{
	
	/**
	 * URI playlist that finds its starting entry by comparing each URI's string form with the
	 * intent's data string. If nothing matches, the index keeps whatever value the superclass gave
	 * it.
	 */
	private class DefPlayList 
		extends PlayList<Uri>{
		
		public DefPlayList(List<Uri> list, String uri) {
			super(list, uri);
			if(list == null || uri == null){
				return;
			}
			int end = list.size();
			for(int i=0; i<end; i++){
				if(list.get(i).toString().equals(uri)){
					mCurrIndex = i;
					return;
				}
			}
		}

		@Override
		public String getNext() {
			String ret = null;
			if(mList != null){
				// Stops at the end instead of wrapping. With 3 entries at index 2, the increment
				// gives 3, so the index is set back to 2 and null is returned.
				if(++mCurrIndex >= mList.size()){
					mCurrIndex = (mList.size() - 1);
				}else{
					mUri = mList.get(mCurrIndex).toString();
					ret = mUri;
				}
			}
			return ret;
		}

		@Override
		public String getPrev() {
			String ret = null;
			if(mList != null){
				// At the first entry the index stays 0 and null is returned.
				if(--mCurrIndex < 0){
					mCurrIndex = 0;
				}else{					
					mUri = mList.get(mCurrIndex).toString();
					ret = mUri;
				}
			}
			return ret;
		}
		
		@Override
		public List<String> getBackUp() {
			return null;
		}
	}
    
	static final String LOGTAG = "Alvilin Player";
	private VideoInfo mPlayInfo;
    SensorManager mSensorManager = null;
    Vibrator mVibrator = null;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.mActivityList.remove(this);
        setContentView(R.layout.player);
		mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
	    mVibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
		mVideoParent = findViewById(R.id.videoparent);
		mVideoParent.setBackgroundResource(0);
		mVideoParent.setPadding(0, 0, 0, 0);
        initVideo();
        mVlcVideoView.allowShowError(true);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopPlay();
	}

	@Override
	protected void initVideo() {
		super.initVideo();
		mLock.setVisibility(View.GONE);
		mPlayFrame.setVisibility(View.VISIBLE);
		mScreen.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void init() {
		
	}

	@Override
	protected void onLandscape() {
		
	}

	@Override
	protected void onPortrait() {

	}

	@Override
	protected void onPrepare() {
		super.onPrepare();
		Intent intent = getIntent();
		// The playlist is built only on the first prepare; later prepares reuse it and keep its
		// current index.
		if(mPlayList == null){
			// A DLNA item comes with a RemoteItemInfo, no VideoInfo: it plays by its URI alone.
			Parcelable data = intent.getParcelableExtra("data");
			mPlayInfo = data instanceof VideoInfo ? (VideoInfo) data : null;
			List<Uri> list =  intent.getParcelableArrayListExtra(
					intent.getComponent().getPackageName() + 
					".ShowAll");
			mPlayList = new DefPlayList(list,intent.getDataString());
		}
		
		// Starts at the position from getBreakPoint, which may also replace mPlayInfo with the
		// library row.
		mVlcVideoView.setVideoURI(mPlayList.getCurr(), 
				getBreakPoint(mPlayList.getCurr()));
		if(mPlayInfo != null){
			mPlayName.setText(mPlayInfo.getName());
		}else{
			// Without a VideoInfo, the title is the last path segment of the intent's data URI.
			mPlayName.setText(intent.getData().getLastPathSegment());
		}
        MobclickAgent.onEvent(this, "local");
	}
	
	private int getSeek(){
		int seek = mSeekBar.getProgress();
		// A position within 5000 of the seek bar maximum is stored as 0, so the next play starts
		// from the beginning. For example, with max 60000 and progress 56000, 61000 >= 60000 gives
		// 0.
		if(seek + 5000 >= mSeekBar.getMax()){
			seek = 0;
		}
		return seek;
	}
	
	/**
	 * Runs from onDestroy and records the current entry with its position.
	 */
	private void stopPlay(){
		if(mPlayList != null){
			storeToRecent(mPlayList.getCurr(),
					getSeek());
		}
	}
	
	/**
	 * Returns 0 when the breakpoint setting is off or the path has no library row.
	 */
	private int getBreakPoint(final String path){
		int lastSeek = 0;
		if(MediaProvider.readBreakPoint(this)){
			VideoInfo info = MediaProvider.InstanceOf(
					this).getVideoInfo(this, path);
			if(info != null){
				mPlayInfo = info;
				lastSeek  = info.getLastSeek();
			}
		}
		return lastSeek;
	}

	/**
	 * The seek bar maximum is stored as the duration, and the broadcast goes out only when a
	 * library row was updated.
	 */
	protected void storeToRecent(String path, int seek){
		long date = System.currentTimeMillis();
		int duration = mSeekBar.getMax();
		MediaProvider mp = MediaProvider.InstanceOf(this);
		if(mp.storeToRecenFromLocalPlayer(path, date, seek, duration)){
			// The row just stored: the intent may carry no info, and the list may have moved on.
			mPlayInfo = mp.getVideoInfo(this, path);
			//Notify changed.
			nofityUpdatePlayRecord(seek,duration,date);
		}
	}

	/**
	 * Expects mPlayInfo to be non-null; storeToRecent sets it from the row it just updated. It
	 * updates that info and broadcasts it with extras info and fav.
	 */
	protected void nofityUpdatePlayRecord(int seek, int max,long date) {
		Intent intent = new Intent("action.notify.playrecord_update");
		mPlayInfo.setLastSeek(seek);
		mPlayInfo.setDuration(max);
		mPlayInfo.setLastDate(getString(R.string.text_last_play_time) +
				MediaUtils.dateToString(date));
		intent.putExtra("info", mPlayInfo);
		intent.putExtra("fav", mPlayInfo.isFav());
		sendBroadcast(intent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registers only when shake is enabled; onPause unregisters whether or not a listener was
		// registered.
		if(MediaProvider.getShake(this)){
			mSensorManager.registerListener(this,
					mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), 
					SensorManager.SENSOR_DELAY_NORMAL);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		mSensorManager.unregisterListener(this);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}
	
	@Override
	protected void goFloat() {
		// Reuses the launch intent, retargeted to FloatVideo, and adds the current position, the
		// current URI and the local video marker.
		Intent intent = getIntent();
		intent.setClass(this, FloatVideo.class);
		Bundle data = new Bundle();
		data.putInt(FloatWindowUtils.VIDEO_POSITION_KEY, 
				mVlcVideoView.getCurrentPosition());
		data.putString(FloatWindowUtils.VIDEO_URI_KEY, mPlayList.getCurr());
		data.putInt(FloatWindowUtils.WHICH_VIDEO, FloatWindowUtils.LOCAL_VIDEO);
		intent.putExtras(data);
		startActivity(intent);
	}
	@Override
	public void onSensorChanged(SensorEvent event) {
		int sensorType = event.sensor.getType();
		float[] values = event.values;
		if (sensorType == Sensor.TYPE_ACCELEROMETER) {
			// Values are in m/s². The z axis gets a higher limit because it already carries about
			// 9.8 of gravity when the device lies flat.
			if (Math.abs(values[0]) > 13.0F
					|| Math.abs(values[1]) > 13.0F
					|| Math.abs(values[2]) > 17.0F) {
				mVibrator.vibrate(100);
				mVibrator.vibrate(100);
			}
		}
	}
	@Override
	public void onBufferingUpdate(AbsMediaPlayer mp, int percent) {
		
	}
}
