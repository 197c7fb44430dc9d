/*
 * Runs a floating video window. It binds the video view, the bottom control bar and the window
 * buttons from a given layout, then starts playback a short delay after setVideoPath reads the
 * source from an intent. Every player callback only posts a message to mHandler, and the handler
 * then updates the views, so all UI work runs on the thread that built the handler. The video kind
 * read from the intent (live TV, local or weibo shared video) chooses how playback starts, whether
 * network and buffering texts appear, and what is saved or launched when the window closes or
 * returns to the full app. The constructor registers a connectivity receiver that onDrestroy must
 * unregister.
 */
package com.alvilin.mediacenter.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alvilin.mediacenter.MediaProvider;
import com.alvilin.mediacenter.R;
import com.alvilin.mediacenter.entity.PlayList;
import com.alvilin.mediacenter.entity.TVInfo;
import com.alvilin.mediacenter.entity.TVPlayList;
import com.alvilin.mediacenter.entity.VideoInfo;
import com.alvilin.mediacenter.player.AbsMediaPlayer;
import com.alvilin.mediacenter.share.IWeibo;
import com.alvilin.mediacenter.standout.StandOutWindow;
import com.alvilin.mediacenter.standout.activity.AnimationManager;
import com.alvilin.mediacenter.standout.activity.FloatVideoWindow;
import com.alvilin.mediacenter.utils.FloatWindowUtils;
import com.alvilin.mediacenter.utils.MediaUtils;
import com.alvilin.mediacenter.utils.ParseUrl;

import java.util.List;

public class FloatViewManager implements AbsMediaPlayer.OnPreparedListener, View.OnClickListener,
		SeekBar.OnSeekBarChangeListener, AbsMediaPlayer.OnProgressUpdateListener,
		AbsMediaPlayer.OnCompletionListener, AbsMediaPlayer.OnBufferingUpdateListener,
		AbsMediaPlayer.OnErrorListener {
	private static final String TAG = "FloatViewManager";
	/**
	 * True while the user drags the seek bar; setSeekBarProgress ignores player progress then, so
	 * the thumb is not pulled away from the finger.
	 */
	private boolean onSeekIsSliding = false;
	/**
	 * Milliseconds the bottom bar and the network texts stay before a message hides them.
	 */
	private static final int HIDE_BOTTOM_DELAYED_TIME = 5000;
	/**
	 * Delay between closing the floating window and launching the full app activity.
	 */
	private static final int GO_FLOAT_DELAYED = 500;
	/**
	 * Delay from setVideoPath to the MSG_PLAY that starts loading.
	 */
	private static final int DELAYED_TIME = 600;
	/**
	 * A weibo position is kept only if more than this many milliseconds remain before the end.
	 */
	private static final int SHORT_TIME_SAVE_RECORD = 5000;
	/**
	 * Message codes for mHandler. All but MSG_SHOWLOADING are removed before being re-sent, so at
	 * most one of each is queued.
	 */
	private static final int MSG_PLAY = 1;
	private static final int MSG_HIDE_BOTTOM = 2;
	private static final int MSG_GO_FLOAT = 3;
	private static final int MSG_CONNECT_TEXT = 5;
	private static final int MSG_SHOWLOADING = 6;
	private static final int MSG_PLAYERCOMPLETION = 7;
	private static final int MSG_PLAYERERROR = 8;
	private static final int MSG_PLAYERPREPARED = 9;
	private ProgressBar mLoading;
	private VlcVideoView mVlcVideoView;
	private FloatWindowBottomView mFloatBottom;
	private RelativeLayout mFloatBackground;
	private TextView mTextLoading;
	private TextView mPlayText;
	private ConnectivityManager mConnectivityManager;
	private Context mContext;
	private String mPath;
	// 0: none, else FloatWindowUtils.SINA_VIDEO (weibo shared video), LOCAL_VIDEO or TV_VIDEO (live TV)
	private int mWhichVideo = 0;
	/**
	 * Start position in milliseconds for non-TV video; reset to 0 on completion so a replay starts
	 * from the beginning.
	 */
	private int mCurrentPosition = 0;
	/**
	 * Latest result of getNetState, updated by mNetReceiver; starts true so the pause button is
	 * not blocked before any broadcast arrives.
	 */
	private boolean mNetState = true;
	private ImageView mFloatTo;
	private ImageView mCloseFloat;
	private PlayList mPlayList;
	private IWeibo mWeibo;
	private int mDuration;
	/**
	 * Position handed to the weibo activity; it stays 0 unless setLastPositionSinaPlayer stores
	 * one.
	 */
	private int mLastPosition = 0;
	private AnimationManager mAnimationManager;
	private static final int MSG_DISCONNECT_TEXT = 4;
	private static final int MSG_SETPROGRESS = 16;
	/**
	 * Progress when a drag began, restored while the player cannot seek backward.
	 */
	private int mCurrentSeekBarProgress;

	public FloatViewManager(Context context, View view) {
		// initEnv must run first because initView builds AnimationManager from mContext.
		initEnv(context);
		initView(view);
	}

	private void initEnv(Context context) {
		mContext = context;
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		mContext.registerReceiver(mNetReceiver, filter);
	}

	public void initView(View view) {
		mVlcVideoView = (VlcVideoView) view.findViewById(R.id.floatvideo);
		mLoading = (ProgressBar) view.findViewById(R.id.float_loading);
		mFloatBottom = (FloatWindowBottomView) view.findViewById(R.id.float_bottom);
		mFloatTo = (ImageView) view.findViewById(R.id.float_to_origin);
		mCloseFloat = (ImageView) view.findViewById(R.id.float_close);
		mFloatBackground = (RelativeLayout) view.findViewById(R.id.floatbackgroud);
		mTextLoading = (TextView) view.findViewById(R.id.float_text_loading);
		mPlayText = (TextView) view.findViewById(R.id.float_play_text);
		mAnimationManager = new AnimationManager(mContext, mFloatBottom);

		mVlcVideoView.requestFocus();
		mVlcVideoView.setOnPreparedListener(this);
		mVlcVideoView.setOnCompletionListener(this);
		mVlcVideoView.setOnErrorListener(this);
		mVlcVideoView.setOnProgressUpdateListener(this);
		mVlcVideoView.setOnBufferingUpdateListener(this);
		mVlcVideoView.allowShowError(false);

		// The pause button and the seek bar of the bar both report back to this object.
		mFloatBottom.setListener(this, this);
		mCloseFloat.setOnClickListener(this);
		mFloatTo.setOnClickListener(this);
	}

	/**
	 * Clears the video view and unregisters the receiver; nulling the field makes a second call
	 * skip the unregister, which Android rejects for a receiver that is no longer registered.
	 */
	public void onDrestroy() {
		mVlcVideoView.clear();
		if (mNetReceiver != null) {
			mContext.unregisterReceiver(mNetReceiver);
			mNetReceiver = null;
		}
	}

	public void setVideoPath(Intent intent) {
		Bundle bundle = intent.getExtras();
		// An intent with no extras cannot be played, so every floating video window is closed
		// instead.
		if (bundle == null) {
			StandOutWindow.closeAll(mContext, FloatVideoWindow.class);
			return;
		}
		mWhichVideo = bundle.getInt(FloatWindowUtils.WHICH_VIDEO, 0);
		mPath = bundle.getString(FloatWindowUtils.VIDEO_URI_KEY);
		mCurrentPosition = bundle.getInt(FloatWindowUtils.VIDEO_POSITION_KEY, 0);
		// Live TV hides the seek bar and times and plays from a TVPlayList; local video hides the
		// loading text; weibo video keeps the post for the error message.
		if (mWhichVideo == FloatWindowUtils.TV_VIDEO) {
			mVlcVideoView.setLiveTVFlag(true);
			mFloatBottom.goneView();
			mPlayList = new TVPlayList(intent.getDataString(), (TVInfo) intent
					.getParcelableExtra("data"));
		} else if (mWhichVideo == FloatWindowUtils.LOCAL_VIDEO) {
			mTextLoading.setVisibility(View.GONE);
		} else if (mWhichVideo == FloatWindowUtils.SINA_VIDEO) {
			mWeibo = (IWeibo) intent.getParcelableExtra("weibo");
		}
		// Replacing any pending MSG_PLAY means repeated calls within 600 ms start loading only
		// once.
		mHandler.removeMessages(MSG_PLAY);
		mHandler.sendEmptyMessageDelayed(MSG_PLAY, DELAYED_TIME);
	}

	@Override
	public void onPrepared(AbsMediaPlayer mp) {
		// Duration and position travel in arg1 and arg2, so the handler does not query the player
		// again.
		int duration = mp.getDuration();
		int currentPosition = mp.getCurrentPosition();
		mHandler.removeMessages(MSG_PLAYERPREPARED);
		mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_PLAYERPREPARED, duration, currentPosition), 0);

	}

	private void playerPrepared(int duration, int currentPosition) {
		mDuration = duration;
		// The seek bar runs from 0 to the duration, so its progress is a player position in
		// milliseconds.
		mFloatBottom.setSeekBarMax(mDuration);
		mFloatBottom.setSeekBarProgress(currentPosition);
		mFloatBottom.setPositionText(currentPosition);
		mFloatBottom.setDurationText(mDuration);
		// The spinner is hidden before showBottom, which only shows the bar once loading is gone.
		mLoading.setVisibility(View.GONE);
		mTextLoading.setText("");
		mFloatBackground.setVisibility(View.GONE);
		mVlcVideoView.start();
		showBottom(true);
		mFloatBottom.setPauseImage(R.drawable.ic_pause);
	}

	private void showBottom(boolean isShow) {
		mHandler.removeMessages(MSG_HIDE_BOTTOM);
		// While the spinner is visible a show request only cancels the pending hide; a hide
		// request always animates.
		if (isShow && mLoading.getVisibility() == View.GONE) {
			mHandler.sendEmptyMessageDelayed(MSG_HIDE_BOTTOM, HIDE_BOTTOM_DELAYED_TIME);
			mAnimationManager.setAnimation(isShow);
			
		} else if (!isShow) {
			mAnimationManager.setAnimation(isShow);
		}
	}

	/**
	 * Shows the network-lost text and schedules a message that clears it after 5000 ms.
	 */
	private void showNetDisconnectText(boolean isShow) {
		mHandler.removeMessages(MSG_DISCONNECT_TEXT);
		if (isShow) {
			mHandler.sendEmptyMessageDelayed(MSG_DISCONNECT_TEXT, HIDE_BOTTOM_DELAYED_TIME);
			mTextLoading.setText(R.string.text_network_disconnect);
		} else {
			mTextLoading.setText("");
		}
	}

	private void showNetConnectText(boolean isShow) {
		mHandler.removeMessages(MSG_CONNECT_TEXT);
		if (isShow) {
			mHandler.sendEmptyMessageDelayed(MSG_CONNECT_TEXT, HIDE_BOTTOM_DELAYED_TIME);
			mTextLoading.setText(R.string.text_network_connect);
		} else {
			mTextLoading.setText("");
		}
	}

	private void hideBottomDelayed() {
		mHandler.removeMessages(MSG_HIDE_BOTTOM);
		mHandler.sendEmptyMessageDelayed(MSG_HIDE_BOTTOM, HIDE_BOTTOM_DELAYED_TIME);
	}

	/**
	 * Built without a Looper, so messages run on the thread that created this manager; each case
	 * forwards to one UI method.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_PLAY:
				onPreparePlay();
				break;
			case MSG_HIDE_BOTTOM:
				showBottom(false);
				break;
			case MSG_GO_FLOAT:
				goToOriginApp();
				break;
			case MSG_DISCONNECT_TEXT:
				showNetDisconnectText(false);
				break;
			case MSG_CONNECT_TEXT:
				showNetConnectText(false);
				break;
			case MSG_SHOWLOADING:
				showLoading(msg.arg1, msg.arg2);
				break;
			case MSG_PLAYERCOMPLETION:
				playerCompletion();
				break;
			case MSG_PLAYERERROR:
				playerError();
				break;
			case MSG_PLAYERPREPARED:
				playerPrepared(msg.arg1, msg.arg2);
				break;
			case MSG_SETPROGRESS:
				setSeekBarProgress(msg.arg1);
				break;
			}
		};
	};

	private void onPreparePlay() {
		mPlayText.setVisibility(View.GONE);
		mLoading.setVisibility(View.VISIBLE);
		// Live TV always starts at 0 and passes the playlist backup; other kinds resume at
		// mCurrentPosition.
		if (mWhichVideo == FloatWindowUtils.TV_VIDEO) {
			mVlcVideoView.setVideoURI(mPath, 0, mPlayList.getBackUp());
		} else {
			mVlcVideoView.setVideoURI(mPath, mCurrentPosition);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser) {
			hideBottomDelayed();
			// When the player cannot seek backward, any user move, forward or back, snaps back to
			// the progress at drag start.
			if (!mVlcVideoView.canSeekBackward()) {
				seekBar.setProgress(mCurrentSeekBarProgress);
				mFloatBottom.setPositionText(mCurrentSeekBarProgress);
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		onSeekIsSliding = true;
		mCurrentSeekBarProgress = seekBar.getProgress();
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		onSeekIsSliding = false;
		// Seeks once, on release, to the bar value in milliseconds.
		mVlcVideoView.seekTo(seekBar.getProgress());
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.float_to_origin:
			// The weibo position is read from the bar before the window closes; the app is
			// launched 500 ms later, and only for a known video kind.
			setLastPositionSinaPlayer();
			StandOutWindow.closeAll(mContext, FloatVideoWindow.class);
			if (mWhichVideo != 0) {
				mHandler.removeMessages(MSG_GO_FLOAT);
				mHandler.sendEmptyMessageDelayed(MSG_GO_FLOAT, GO_FLOAT_DELAYED);
			}
			break;
		case R.id.float_close:
			StandOutWindow.closeAll(mContext, FloatVideoWindow.class);
			if (mWhichVideo == FloatWindowUtils.LOCAL_VIDEO) {
				// Local video stores its current position in the recent list before pending
				// messages are dropped, so no delayed play or hide runs after closing.
				storeToRecent(mPath, mFloatBottom.getSeekBarProgress());
			}
			mHandler.removeCallbacksAndMessages(null);
			break;
		case R.id.float_pause:
			hideBottomDelayed();
			// Network-backed kinds ignore the tap while offline and show the network-lost text
			// instead.
			if ((mWhichVideo == FloatWindowUtils.TV_VIDEO || mWhichVideo == FloatWindowUtils.SINA_VIDEO)
					&& !mNetState) {
				showNetDisconnectText(true);
				break;
			}
			if (mVlcVideoView.isPaused()) {
				play();
			} else if (mVlcVideoView.isPlaying()) {
				pause();
			} else {
				// Neither paused nor playing, as after completion or an error, so loading starts
				// again.
				onPreparePlay();
			}
			break;
		}
	}

	/**
	 * Example: duration 60000 and progress 50000 give 55000 < 60000, so 50000 is stored; progress
	 * 56000 gives 61000, so the earlier value stays.
	 */
	private void setLastPositionSinaPlayer() {
		if(mWhichVideo == FloatWindowUtils.SINA_VIDEO){
			int currentPotion = mFloatBottom.getSeekBarProgress();
			if (currentPotion + SHORT_TIME_SAVE_RECORD < mDuration) {
				mLastPosition = currentPotion;
			}
		}
	}

	/**
	 * LOCAL_VIDEO saves history before launching. The launched activity gets NEW_TASK because it is
	 * started from a non-activity context.
	 */
	private void goToOriginApp() {
		String packageName = FloatWindowUtils.APP_PKG;
		String className = null;
		Intent intent = new Intent();
		// Local video saves its position to recents first; weibo video passes mLastPosition as an
		// extra.
		switch (mWhichVideo) {
		case FloatWindowUtils.TV_VIDEO:
			className = FloatWindowUtils.TV_VIDEO_CLS;
			break;
		case FloatWindowUtils.LOCAL_VIDEO:
			storeToRecent(mPath, mFloatBottom.getSeekBarProgress());
			className = FloatWindowUtils.LOCAL_VIDEO_CLS;
			break;
		case FloatWindowUtils.SINA_VIDEO:
			className = FloatWindowUtils.SINA_VIDEO_CLS;
			intent.putExtra(FloatWindowUtils.VIDEO_POSITION_FLOAT, mLastPosition);
			break;
			default:
		}
		intent.setClassName(packageName, className);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
		// Pending messages are dropped once the full app is launched.
		mHandler.removeCallbacksAndMessages(null);
	}

	private void play() {
		mVlcVideoView.start();
		mFloatBottom.setPauseImage(R.drawable.ic_pause);
	}

	public void pause() {
		mVlcVideoView.pause();
		mFloatBottom.setPauseImage(R.drawable.ic_play);
	}

	/**
	 * Toggles the bar by its visibility; while loading, showing it has no effect.
	 */
	public void bottomAnimation() {
		if (mFloatBottom.getVisibility() != View.VISIBLE) {
			showBottom(true);
		} else {
			showBottom(false);
		};
	}

	@Override
	public boolean onError(AbsMediaPlayer mp, int what, int extra) {
		mHandler.removeMessages(MSG_PLAYERERROR);
		mHandler.sendEmptyMessageDelayed(MSG_PLAYERERROR, 0);
		return false;
	}

	/**
	 * Resets the bar to zero. For weibo video it shows the play text, set to the bad-network
	 * message when the post text, or else its repost text, holds a short URL.
	 */
	private void playerError() {
		mFloatBottom.setSeekBarMax(0);
		mFloatBottom.setSeekBarProgress(0);
		mFloatBottom.setPositionText(0);
		mFloatBottom.setPauseImage(R.drawable.ic_play);
		mLoading.setVisibility(View.GONE);
		mTextLoading.setText("");
		if (mWhichVideo == FloatWindowUtils.SINA_VIDEO) {
			mPlayText.setVisibility(View.VISIBLE);
			List<String> urls = ParseUrl.parse2ShortUrl(mWeibo.getText());
			if (urls.isEmpty()) {
				urls = ParseUrl.parse2ShortUrl(mWeibo.getRepostText());
			}
			if (!urls.isEmpty()) {
				mPlayText.setText(R.string.text_network_state_bad);
			}
		}
	}

	@Override
	public void onCompletion(AbsMediaPlayer mp) {
		mHandler.removeMessages(MSG_PLAYERCOMPLETION);
		mHandler.sendEmptyMessageDelayed(MSG_PLAYERCOMPLETION, 0);
	}

	private void playerCompletion() {
		// After completion the bar is zeroed and mCurrentPosition reset, so the next pause tap
		// finds the player neither playing nor paused and reloads from the start.
		mVlcVideoView.stopPlayback();
		mFloatBottom.setSeekBarMax(0);
		mFloatBottom.setSeekBarProgress(0);
		mFloatBottom.setPositionText(0);
		onSeekIsSliding = false;
		mLoading.setVisibility(View.GONE);
		mTextLoading.setText("");
		mFloatBottom.setPauseImage(R.drawable.ic_play);
		mCurrentPosition = 0;
	}

	@Override
	public void onProgressUpdate(AbsMediaPlayer mp, int time, int length) {
		// Only the newest progress value stays queued.
		mHandler.removeMessages(MSG_SETPROGRESS);
		mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SETPROGRESS, time, 0), 0);
	}

	/**
	 * Skipped during a drag; the time is in milliseconds, as the bar max is.
	 */
	private void setSeekBarProgress(int time) {
		if (!onSeekIsSliding) {
			mFloatBottom.setSeekBarProgress(time);
			mFloatBottom.setPositionText(time);
		}
	}

	protected void storeToRecent(String path, int currentPosition) {
		// Duration is the seek bar maximum, which is 0 after an error or completion. The broadcast
		// is sent only if the store succeeds.
		long addTime = System.currentTimeMillis();
		// The seek bar progress passed in is the position stored.
		int duration = mFloatBottom.getSeekBarMax();
		MediaProvider provider = MediaProvider.InstanceOf(mContext);
		if (provider.storeToRecenFromLocalPlayer(path, addTime, currentPosition, duration)) {
			nofityUpdatePlayRecord(path, currentPosition, duration, addTime);
		}
	}

	/**
	 * Broadcasts the updated VideoInfo for the path: last seek, duration and a last-played label
	 * plus formatted time. It returns quietly when the provider has no info for the URL.
	 */
	protected void nofityUpdatePlayRecord(String url, int currentPosition, int duration, long addTime) {
		Intent intent = new Intent("action.notify.playrecord_update");
		VideoInfo info = MediaProvider.InstanceOf(mContext).getVideoInfo(mContext, url);
		if (info == null) {
			return;
		}
		info.setLastSeek(currentPosition);
		info.setDuration(duration);
		info.setLastDate(mContext.getString(R.string.text_last_play_time)
				+ MediaUtils.dateToString(addTime));
		intent.putExtra("info", info);
		mContext.sendBroadcast(intent);
	}

	/**
	 * Updates mNetState on each connectivity change but only announces reconnection, and only for
	 * network-backed kinds; loss is shown only when the user taps pause.
	 */
	private BroadcastReceiver mNetReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				mNetState = getNetState();
				if ((mWhichVideo == FloatWindowUtils.TV_VIDEO || mWhichVideo == FloatWindowUtils.SINA_VIDEO)
						&& mNetState) {
					showNetConnectText(true);
				}
			}
		}
	};

	@Override
	public void onBufferingUpdate(AbsMediaPlayer mp, int percent) {
		// Only TV and weibo video report buffering; the bitrate is read only while buffering is
		// between 1 and 99 percent.
		if (percent <= 2000 && (mWhichVideo == FloatWindowUtils.TV_VIDEO || mWhichVideo == FloatWindowUtils.SINA_VIDEO)) {
			int speed = 0;
			if (percent > 0 && percent < 100) {
				speed = mVlcVideoView.getBitrate();
			}
			mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SHOWLOADING, percent, speed), 0);
		}
	}

	private void showLoading(int percent, int speed) {
		// Example: percent 45 shows "45%" and the speed in the buffering text with the spinner;
		// 100 or more clears both; 0 or less changes nothing.
		if (percent > 0 && percent < 100) {
			mTextLoading.setText(String.format(mContext.getResources().getString(R.string.player_loading_buf),
					percent + "%", speed));
			mLoading.setVisibility(View.VISIBLE);
		} else if (percent >= 100) {
			mTextLoading.setText("");
			mLoading.setVisibility(View.GONE);
		}
	}

	/**
	 * True only when an active network exists and reports available; the ConnectivityManager is
	 * fetched from the application context on the first call.
	 */
	public boolean getNetState(){
		if(mConnectivityManager == null){
			// The manager is looked up once and cached.
			mConnectivityManager =(ConnectivityManager) mContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isAvailable() ;
	}
	
}
