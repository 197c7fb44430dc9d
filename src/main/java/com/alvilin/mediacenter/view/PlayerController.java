/*
 * Overlays playback controls on a separate video view: a header with title, clock and battery, a
 * bottom bar with seek bar and buttons, a volume view, a lock button, and popups for functions and
 * brightness. The host calls setActivity and setVideoView first, then setPlaySource, which builds
 * a playlist from the intent and calls setVideoUri; that stops playback and posts a delayed
 * MSG_PLAY to the handler mH, which starts the video at its saved break point and sets the title.
 * The host then forwards player events through startPlay, onCompletion, update, updateBuffer and
 * onError. The same handler runs the auto-hide timers and writes seek positions to the provider's
 * video table, broadcasting a play-record update when a row changes. onExit saves the position,
 * unregisters the receiver and drops every pending message.
 */
package com.alvilin.mediacenter.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alvilin.mediacenter.MediaProvider;
import com.alvilin.mediacenter.MediaProvider.VideoColumns;
import com.alvilin.mediacenter.Player;
import com.alvilin.mediacenter.R;
import com.alvilin.mediacenter.Setting;
import com.alvilin.mediacenter.cp.listener.BrowseRegistryListener;
import com.alvilin.mediacenter.entity.MediaInfo;
import com.alvilin.mediacenter.entity.PlayList;
import com.alvilin.mediacenter.entity.TVInfo;
import com.alvilin.mediacenter.entity.VideoInfo;
import com.alvilin.mediacenter.utils.Constants;
import com.alvilin.mediacenter.utils.LogUtil;
import com.alvilin.mediacenter.utils.MediaUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PlayerController extends RelativeLayout implements View.OnClickListener {
    static final String LOGTAG = "Alvilin Player";
    /**
     * Milliseconds the panels and popups stay up after the last interaction; each interaction
     * removes and re-posts its hide message, so the countdown restarts instead of stacking.
     */
    private static final int HIDE_DELAY = 4000;
    
    private TextView mRatioText;
    /**
     * While LOCK, showHeaderAndBottom does nothing, and the hide animation leaves only the lock
     * button visible so it can be pressed again.
     */
    LOCKSCREEN mLockScreen = LOCKSCREEN.UNLOCK;
    private View mLoading;
    private TextView mTitle;
    /**
     * True while the user drags the main seek bar; update() skips playback progress then, so the
     * thumb is not pulled away from the finger.
     */
    private boolean onSeekIsSliding = false;
    /**
     * Set by onCompletion and read once by the next startPlay, which pauses instead of playing
     * unless the loop setting is on.
     */
    private boolean mCompletion = false;
    private TextView mLoadText;
    private ImageView mBatteryShow;
    private TextView mTimeText;
    private BroadcastReceiver mReceiver;
    private View mRemote;
    private PopupWindow mFuncWindow;
    private PopupWindow mBrightWindow;
    private View mFunction;

    private ImageView mLock;
    private View mScreen;
    private View mHeader;
    private View mBottom;
    private VolumeView mVolumeParent;
    private ImageView mPausePlay;
    private View mPrev;
    private View mNext;
    private TextView mPlayText;
    private TextView mTotalText;
    private SeekBar mSeekBar;

    private Animation mHeaderHideAnim;
    private Animation mBottomHideAnim;
    private Animation mVolumeHideAnim;
    private Animation mHeaderShowAnim;
    private Animation mBottomShowAnim;
    private Animation mVolumeShowAnim;
    private VlcVideoView mVlcVideoView;
    private DmrPlayController mDmrPlayController;
    private PlayList mPlayList;
    private Activity mActivity;
    private MediaInfo mPlayInfo;

    /**
     * Message codes for mH; every timer-style code is removed before it is re-sent, so at most one
     * of each kind is pending.
     */
    private static final int MSG_HIDEHEADER = 1;
    private static final int MSG_HIDERATIO = 2;
    private static final int MSG_HIDEBRIGHT = 3;
    private static final int MSG_HIDEFUNC = 4;
    private static final int MSG_STORESEEK = 5;
    private static final int MSG_PLAY = 6;
    private static final int MSG_RESTART = 7;



    enum LOCKSCREEN {
        LOCK, UNLOCK
    };

    public PlayerController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Children exist only after inflation finishes, so the view lookups in init cannot run in
        // the constructor.
        init(getContext());
    }

    private void init(Context context) {
        mHeader = findViewById(R.id.header);
        mBottom = findViewById(R.id.bottom);
        mVolumeParent = (VolumeView) findViewById(R.id.volume_view);
        mPausePlay = (ImageView) findViewById(R.id.play_start);
        mPrev = findViewById(R.id.play_prev);
        mNext = findViewById(R.id.play_next);
        mPlayText = (TextView) findViewById(R.id.player_time);
        mTotalText = (TextView) findViewById(R.id.player_totaltime);
        mSeekBar = (SeekBar) findViewById(R.id.player_seekbar);

        // The one touch listener restarts the hide timer for the panels and turns a seek-bar
        // release into a seek.
        mHeader.setOnTouchListener(mTouch);
        mBottom.setOnTouchListener(mTouch);
        mSeekBar.setOnTouchListener(mTouch);
        mVolumeParent.setOnTouchListener(mTouch);
        mSeekBar.setOnSeekBarChangeListener(mSeekChange);
        mLock = (ImageView) findViewById(R.id.play_lock);
        mScreen = findViewById(R.id.play_screen);
        mRemote = findViewById(R.id.play_by_dmr);
        mBatteryShow = (ImageView) findViewById(R.id.battery_show);
        mTimeText = (TextView) findViewById(R.id.time_text);
        mTitle = (TextView) findViewById(R.id.play_title);
        mLoadText = (TextView) findViewById(R.id.text_loading);
        mFunction = findViewById(R.id.play_function);
        
        mPausePlay.setOnClickListener(this);
        mPrev.setOnClickListener(this);
        mNext.setOnClickListener(this);
        mRemote.setOnClickListener(this);
        mLock.setOnClickListener(this);
        mScreen.setOnClickListener(this);
        mFunction.setOnClickListener(this);
        // The clock is painted once here; later refreshes come from ACTION_TIME_TICK after
        // registerReceiver has run.
        updateTime(context);

        mRatioText = (TextView) findViewById(R.id.text_ratio);
        mLoading = findViewById(R.id.loading);

        mDmrPlayController = new DmrPlayController(context);
        initAnimation(context);
    }

    /**
     * Replaces mPlayInfo with a fresh record for path, so later type checks and storeToRecent see
     * it; mPlayInfo must be non-null on entry because its type picks the lookup. Type 1 uses
     * getVideoInfo with the raw path, any other type uses getTVInfo with a where clause whose
     * quotes are doubled. If the lookup finds nothing, mPlayInfo becomes null and null is
     * returned, so later calls to getVideoName fall back to the uri.
     */
    public String getName(String path) {
        String name = null;
        String where = "path = '" + escapeSqlLiteral(path) + "'";
        MediaProvider p = MediaProvider.InstanceOf(getContext());
        Context context = getContext();
        if (mPlayInfo.getType() == 1) {
            mPlayInfo = p.getVideoInfo(context, path);
        } else {
            mPlayInfo = p.getTVInfo(context, where);
        }
        if (mPlayInfo != null) {
            name = mPlayInfo.getName();
        }
        return name;
    }

    /**
     * Without a media record the title is the last path segment of the current entry, e.g.
     * "/movies/clip.mp4" gives "clip.mp4".
     */
    public String getVideoName(String path) {
        if (mPlayInfo != null) {
            return getName(path);
        } else {
            return Uri.parse(mPlayList.getCurr()).getLastPathSegment();
        }
    }

    /**
     * Returns the saved last seek only for type 1 records and only when the provider's break-point
     * setting is on; in every other case 0, so playback starts from the beginning.
     */
    private int getBreakPointIfNotTV(String path) {
        int breakPoint = 0;
        if (mPlayInfo != null 
                && MediaProvider.readBreakPoint(getContext())
                && mPlayInfo.getType() == 1) {
            MediaProvider p = MediaProvider.InstanceOf(getContext());
            Context context = getContext();
            VideoInfo vi = p.getVideoInfo(context, path);
            if (vi != null) {
                breakPoint = vi.getLastSeek();
            }
        }
        return breakPoint;
    }

    /**
     * Handles clock ticks, battery changes and device add or remove broadcasts; the receiver
     * object is built once and kept in mReceiver so onExit can unregister it.
     */
    private void registerReceiver() {
        if (mReceiver == null) {
            mReceiver = new BroadcastReceiver() {
                
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action.equals(Intent.ACTION_TIME_TICK)) {
                        updateTime(context);
                    } else if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                        updateBattery(intent);
                    } else if (BrowseRegistryListener.ACTION_ADD_DEVICE_AV.equals(action)) {
                        mDmrPlayController.addDmrPlayer(
                                BrowseRegistryListener.getDevices(Constants.SERVICE_TYPE_AV));
                    } else if (BrowseRegistryListener.ACTION_REMOVE_DEVICE_AV.equals(action)) {
                        mDmrPlayController.removeDmrPlayer(intent.getStringExtra("device"));
                    }
                }
            };
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(BrowseRegistryListener.ACTION_ADD_DEVICE_AV);
        filter.addAction(BrowseRegistryListener.ACTION_REMOVE_DEVICE_AV);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_TIME_TICK);
        getContext().registerReceiver(mReceiver, filter);
        // init devices
        mDmrPlayController.addDmrPlayer(BrowseRegistryListener.getDevices(Constants.SERVICE_TYPE_AV));
    }

    /**
     * Builds the function popup on first use and reuses it afterwards. It is placed at the top
     * right, offset by half the button width, MSG_HIDEFUNC closes it after HIDE_DELAY, and the
     * control bars start their hide animation at the same time.
     */
    private void showFuction() {
        if (mFuncWindow == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.layout_play_function, null);
            View setting = view.findViewById(R.id.play_function_setting);
            setting.setOnClickListener(functionClick);
            View bright = view.findViewById(R.id.play_function_bright);
            bright.setOnClickListener(functionClick);
            mFuncWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            mFuncWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        }
        mFuncWindow.showAtLocation(PlayerController.this, Gravity.TOP | Gravity.RIGHT,
                mFunction.getWidth() / 2, (mFunction.getTop() + mFunction.getHeight()) / 2);
        mH.removeMessages(MSG_HIDEFUNC);
        mH.sendEmptyMessageDelayed(MSG_HIDEFUNC, HIDE_DELAY);
        hideHeaderAndBottom();
    }

    /**
     * Maps EXTRA_LEVEL straight to one of six icons without dividing by EXTRA_SCALE, so the
     * thresholds read it as a percentage. For example, 75 fails the 90 test and gets the 70 icon;
     * a missing extra reads as 0 and shows the empty icon.
     */
    public void updateBattery(Intent intent) {
        if (mBatteryShow != null) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int icon;
            if (level >= 90) {
                icon = R.drawable.ic_battery_100;
            } else if (level >= 70) {
                icon = R.drawable.ic_battery_70;
            } else if (level >= 50) {
                icon = R.drawable.ic_battery_50;
            } else if (level >= 30) {
                icon = R.drawable.ic_battery_30;
            } else if (level >= 10) {
                icon = R.drawable.ic_battery_10;
            } else {
                icon = R.drawable.ic_battery_0;
            }
            mBatteryShow.setImageResource(icon);
        }
    }

    /**
     * Fills the time_format string with the 24-hour hour and the minute; the null check covers
     * calls that arrive before init found the view.
     */
    public void updateTime(Context context) {
        if (mTimeText != null) {
            Calendar cal = Calendar.getInstance();
            mTimeText.setText(String.format(context.getString(R.string.time_format), cal.get(Calendar.HOUR_OF_DAY),
                    cal.get(Calendar.MINUTE)));
        }
    }

    private void setTitle(String name) {
        if (mTitle != null && name != null) {
            mTitle.setText(name);
        }
    }

    public void setActivity(Activity ac) {
        mActivity = ac;
    }

    /**
     * The popup and its seek bar are built once, and the starting position is read from the system
     * SCREEN_BRIGHTNESS only then, defaulting to 1 if the setting is absent. The 0–255 range
     * matches that setting's scale, and changes reach setBright through mSeekChange. mActivity
     * must already be set.
     */
    protected void showBrightSetting() {
        if (mBrightWindow == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.layout_bright, null);
            mBrightWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            mBrightWindow.setAnimationStyle(android.R.style.Animation_Dialog);
            SeekBar sb = (SeekBar) view.findViewById(R.id.bright);
            sb.setOnSeekBarChangeListener(mSeekChange);
            int bright = 1;
            try {
                bright = Settings.System.getInt(mActivity.getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            sb.setMax(255);
            sb.setProgress(bright);
        }
        // Showing again while it is already visible would neither move it nor restart its timer,
        // because this branch is skipped.
        if (!mBrightWindow.isShowing()) {
            mBrightWindow.showAtLocation(PlayerController.this, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, mActivity
                    .getWindowManager().getDefaultDisplay().getHeight() / 10);
            mH.removeMessages(MSG_HIDEBRIGHT);
            mH.sendEmptyMessageDelayed(MSG_HIDEBRIGHT, HIDE_DELAY);
        }
    }

    /**
     * Only the header animations get listeners, so the visibility of all three panels and the lock
     * button changes when the header animation ends; the bottom and volume animations rely on
     * running alongside it.
     */
    private void initAnimation(Context context) {
        mHeaderShowAnim = AnimationUtils.loadAnimation(context, R.anim.show_player_header);
        mBottomShowAnim = AnimationUtils.loadAnimation(context, R.anim.show_player_controller);
        mVolumeShowAnim = AnimationUtils.loadAnimation(context, R.anim.show_volume_view);
        mHeaderHideAnim = AnimationUtils.loadAnimation(context, R.anim.hide_player_header);
        mBottomHideAnim = AnimationUtils.loadAnimation(context, R.anim.hide_player_controller);
        mVolumeHideAnim = AnimationUtils.loadAnimation(context, R.anim.hide_volume_view);
        mHeaderShowAnim.setAnimationListener(new ShowHideAnimation(true));
        mHeaderHideAnim.setAnimationListener(new ShowHideAnimation(false));
    }

    /**
     * Works as a toggle: if the header is showing it hides everything; otherwise, when the video
     * view allows it, it starts the show animations and schedules the auto-hide. It is ignored
     * while locked and needs setVideoView to have run.
     */
    private void showHeaderAndBottom() {
        if (mLockScreen != LOCKSCREEN.LOCK) {
            mH.removeMessages(MSG_HIDEHEADER);
            if (mHeader.isShown()) {
                hideHeaderAndBottom();
            } else if (mVlcVideoView.allowShowPlayController()) {
                // Clearing first cuts off a hide still running, so its end callback cannot
                // override the show.
                mHeader.clearAnimation();
                mBottom.clearAnimation();
                mVolumeParent.clearAnimation();
                // A fresh listener is attached before each show, so the show branch of
                // ShowHideAnimation always runs when the header animation ends.
                mHeaderShowAnim.setAnimationListener(new ShowHideAnimation(true));
                mHeader.startAnimation(mHeaderShowAnim);
                mBottom.startAnimation(mBottomShowAnim);
                mVolumeParent.startAnimation(mVolumeShowAnim);
                mH.sendEmptyMessageDelayed(MSG_HIDEHEADER, HIDE_DELAY);
            }
        }
    }

    /**
     * Restarts the auto-hide countdown without showing anything; user actions call it so the
     * panels stay up for HIDE_DELAY ms after the last touch.
     */
    public void hideDelay() {
        mH.removeMessages(MSG_HIDEHEADER);
        mH.sendEmptyMessageDelayed(MSG_HIDEHEADER, HIDE_DELAY);
    }

    /**
     * Running animations are cleared so a show in progress cannot finish after the hide and make
     * the panels visible again.
     */
    private void hideHeaderAndBottom() {
        mHeader.clearAnimation();
        mBottom.clearAnimation();
        mVolumeParent.clearAnimation();

        mHeader.startAnimation(mHeaderHideAnim);
        mBottom.startAnimation(mBottomHideAnim);
        mVolumeParent.startAnimation(mVolumeHideAnim);

        mH.removeMessages(MSG_HIDEHEADER);
    }

    /**
     * Converts 0–255 progress to the 0–1 window brightness, e.g. 128 gives about 0.502. A progress
     * of 0 yields 0 and is not applied, so the window keeps its last brightness. Only this
     * window's attributes change; the system setting is untouched. Each change restarts the
     * popup's hide timer.
     */
    private void setBright(int bright) {
        Window window = mActivity.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.screenBrightness = bright / 255f;
        if (layoutParams.screenBrightness > 0) {
            window.setAttributes(layoutParams);
        }
        mH.removeMessages(MSG_HIDEBRIGHT);
        mH.sendEmptyMessageDelayed(MSG_HIDEBRIGHT, HIDE_DELAY);
    }

    /**
     * Sets final visibilities when an animation ends, because a view animation by itself only
     * changes drawing and leaves visibility as it was.
     */
    private class ShowHideAnimation implements Animation.AnimationListener {
        boolean mShowAnimation;

        public ShowHideAnimation(boolean show) {
            mShowAnimation = show;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (mShowAnimation) {
                mHeader.setVisibility(View.VISIBLE);
                mBottom.setVisibility(View.VISIBLE);
                mVolumeParent.setVisibility(View.VISIBLE);
                if (mLockScreen == LOCKSCREEN.UNLOCK) {
                    mLock.setVisibility(View.VISIBLE);
                }
            } else {
                if (mLockScreen == LOCKSCREEN.LOCK) {
                    mLock.setVisibility(View.VISIBLE);
                } else {
                    mLock.setVisibility(View.GONE);
                }
                mHeader.setVisibility(View.GONE);
                // The bottom bar becomes INVISIBLE rather than GONE, so it keeps its layout space
                // while the header and volume view collapse.
                mBottom.setVisibility(View.INVISIBLE);
                mVolumeParent.setVisibility(View.GONE);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    @Override
    public void onClick(View v) {
        // Every button is ignored while the Dmr view is showing.
        if (mDmrPlayController.isDmrShow()) {
            return;
        }
        switch (v.getId()) {
            case R.id.play_function:
                showFuction();
                break;
            case R.id.play_start:
                playOrPause();
                break;
            case R.id.play_prev:
                playPrev();
                break;
            case R.id.play_next:
                playNext();
                break;
            case R.id.play_screen:
                onRatioChange();
                break;
            case R.id.play_by_dmr:
                // The Dmr player gets the current uri, the duration as the seek bar max, the
                // current progress and the displayed title.
                mDmrPlayController.chooseDmr2Play(this, mPlayList.getCurr(), mSeekBar.getMax(), mSeekBar
                        .getProgress(), mTitle.getText().toString());
                break;
            case R.id.play_lock:
                lock();
                break;
        }
    }

    /**
     * The brightness item closes the function popup before opening the brightness popup; the
     * settings item starts the Setting activity.
     */
    final View.OnClickListener functionClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.play_function_bright:
                    mFuncWindow.dismiss();
                    showBrightSetting();
                    break;
                case R.id.play_function_setting:
                    Context ct = getContext();
                    ct.startActivity(new Intent(ct, Setting.class));
                    break;
            }

        }
    };

    /**
     * Panels consume their touches and only restart the hide timer. On the seek bar, only
     * ACTION_UP is consumed and turned into a seek; other actions return false so the SeekBar
     * still tracks the drag itself.
     */
    final OnTouchListener mTouch = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean ret = false;
            int action = event.getAction();
            switch (v.getId()) {
                case R.id.header:
                case R.id.bottom:
                case R.id.volume_view:
                    ret = true;
                    hideDelay();
                    break;
                case R.id.player_seekbar:
                    hideDelay();
                    if (action == MotionEvent.ACTION_UP) {
                        ret = true;
                        onSeekIsSliding = false;
                        // Progress is the touch position's share of the bar width times the max,
                        // e.g. x 300 on a 600-pixel bar with max 120000 gives 60000.
                        int progress = (int) (event.getX() / (v.getRight() - v.getLeft()) * mSeekBar.getMax());
                        mSeekBar.setProgress(progress);
                        mVlcVideoView.seekTo(progress);
                    }
                    break;
            }
            return ret;
        }
    };

    /**
     * Shared by the main seek bar and the brightness bar and told apart by id. On the main bar the
     * sliding flag is held for the whole drag and the seek happens on release. Every progress
     * change, including those from update(), refreshes the elapsed-time text, while brightness
     * changes apply at once.
     */
    final SeekBar.OnSeekBarChangeListener mSeekChange = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int id = seekBar.getId();
            if (id == R.id.player_seekbar) {
                onSeekIsSliding = false;
                mVlcVideoView.seekTo(seekBar.getProgress());
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            int id = seekBar.getId();
            if (id == R.id.player_seekbar) {
                onSeekIsSliding = true;
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            int id = seekBar.getId();
            switch (id) {
                case R.id.player_seekbar:
                    mPlayText.setText(MediaUtils.durationToString(progress));
                    break;
                case R.id.bright:
                    setBright(progress);
                    break;
            }
        }
    };

    /**
     * The current path and seek are captured before getNext moves the playlist, and the store runs
     * from the queue ahead of the 600 ms delayed MSG_PLAY. At the end of the list getNext returns
     * null and the current video keeps playing.
     */
    public void playNext() {
        if (mPlayList != null) {
            mH.sendMessage(mH.obtainMessage(MSG_STORESEEK, 
                    getSeek(), 0,
                    mPlayList.getCurr()));
            String nextUri = mPlayList.getNext();
            if (nextUri != null) {
                // The video view stays hidden until MSG_PLAY makes it visible again.
                mVlcVideoView.setVisibility(View.GONE);
                setVideoUri(nextUri, mPlayList.getBackUp());
            }
        }
        hideDelay();
    }

    /**
     * Mirror of playNext: saves the current position first, and at the first entry getPrev returns
     * null, so nothing changes.
     */
    public void playPrev() {
        if (mPlayList != null) {
            mH.sendMessage(mH.obtainMessage(MSG_STORESEEK, getSeek(), 0,
                    mPlayList.getCurr()));
            String nextUri = mPlayList.getPrev();
            if (nextUri != null) {
                mVlcVideoView.setVisibility(View.GONE);
                setVideoUri(nextUri, mPlayList.getBackUp());
            }
        }
        hideDelay();
    }

    /**
     * Decides from the video view's playing state and also restarts the auto-hide timer.
     */
    private void playOrPause() {
        if (mVlcVideoView != null) {
            if (mVlcVideoView.isPlaying()) {
                pause();
            } else {
                play();
            }
            hideDelay();
        }
    }

    /**
     * The button shows the pause icon while playing and the play icon while paused.
     */
    private void play() {
        if (mVlcVideoView != null) {
            mVlcVideoView.start();
            mPausePlay.setImageResource(R.drawable.ic_pause);
        }
    }

    private void pause() {
        if (mVlcVideoView != null) {
            mVlcVideoView.pause();
            mPausePlay.setImageResource(R.drawable.ic_play);
        }
    }

    /**
     * Shows the ratio label, then MSG_HIDERATIO hides it 500 ms later; the panel auto-hide is
     * restarted as well.
     */
    private void onRatioChange() {
        if (mVlcVideoView != null) {
            String s = null;
            switch (0) {
                case VlcVideoView.SURFACE_4_3:
                    s = getContext().getString(R.string.ratio_4_3);
                    break;
                case VlcVideoView.SURFACE_16_9:
                    s = getContext().getString(R.string.ratio_16_9);
                    break;
                case VlcVideoView.SURFACE_16_10:
                    s = getContext().getString(R.string.ratio_16_10);
                    break;
            }
            mRatioText.setText(s);
            mRatioText.setVisibility(View.VISIBLE);
            mH.removeMessages(MSG_HIDERATIO);
            mH.sendEmptyMessageDelayed(MSG_HIDERATIO, 500);
            hideDelay();
        }
    }

    /**
     * Must be called before any playback method, because setVideoUri, onRestart and the handler
     * use the view without null checks.
     */
    public void setVideoView(VlcVideoView videoView) {
        mVlcVideoView = videoView;
        mVlcVideoView.setOnTouchListener(mTouch);
    }

    /**
     * The max is set before the progress because SeekBar clamps progress to its current max;
     * otherwise an old smaller max would cut the new position. The icon is reset to play until
     * startPlay changes it.
     */
    private void setSeekBarData(int duration, int currentPosition, int bufferPercentaget) {
        mSeekBar.setMax(duration);
        mTotalText.setText(MediaUtils.durationToString(duration));
        mPlayText.setText(MediaUtils.durationToString(currentPosition));
        mPausePlay.setImageResource(R.drawable.ic_play);
        mSeekBar.setSecondaryProgress(bufferPercentaget);
        mSeekBar.setProgress(currentPosition);
    }
    /**
     * The position must be stored before setSeekBarData(0, 0, 0) zeroes the bar, because getSeek
     * reads the bar.
     */
    public void onExit() {
        // store current seekbar progress data into db.
        storeToRecent(mPlayList.getCurr(), getSeek());
        // clear status
        mCompletion = false;
        onSeekIsSliding = false;
        setSeekBarData(0, 0, 0);
        mDmrPlayController.exit();
        if (mReceiver != null) {
            getContext().unregisterReceiver(mReceiver);
        }
        dismissWindow(0, 0);
        // Dropping every pending message keeps a delayed play, restart or hide from running after
        // exit.
        mH.removeCallbacksAndMessages(null);
    }

    /**
     * Updates the row matching the record's type and path with the play date, the seek and the
     * duration taken from the seek bar max. Quotes are doubled, so "it's.mp4" is matched as
     * 'it''s.mp4'. Nothing happens without a record, and the broadcast is sent only when at least
     * one row changed.
     */
    private void storeToRecent(String path, int seek) {
        if (mPlayInfo == null) {
            return;
        }
        MediaProvider mp = MediaProvider.InstanceOf(getContext());
        int type = mPlayInfo.getType();
        String where = VideoColumns.TYPE
                + " = " + type 
                + " and " + VideoColumns.PATH 
                + " = '" + escapeSqlLiteral(path) + "'";
        LogUtil.i(Player.class.getName(), "store To recent : " + where);
        ContentValues values = new ContentValues();
        long date = System.currentTimeMillis();
        values.put(VideoColumns.LAST_PLAY_DATE, date);
        values.put(VideoColumns.LAST_PLAY_POINT, seek);
        int duration = mSeekBar.getMax();
        values.put(VideoColumns.DURATION, duration);
        if (mp.update(MediaProvider.TABLE_VIDEO, values,
                where, null) > 0) {
            nofityUpdatePlayRecord(type, seek, duration, date);
        }
    }

    // doubles single quotes so the value can sit inside a quoted SQL literal
    private static String escapeSqlLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Copies the stored values into the in-memory mPlayInfo so the broadcast carries the same data
     * as the table. Video records get seek, duration and date, TV records only the date, and the
     * record is sent as the "info" extra.
     */
    private void nofityUpdatePlayRecord(int type, int seek, int duration, long dateToLong) {
        Intent intent = new Intent("action.notify.playrecord_update");
        Context ctx = getContext();
        if (mPlayInfo instanceof VideoInfo) {
            VideoInfo tmp = (VideoInfo) mPlayInfo;
            tmp.setLastSeek(seek);
            tmp.setDuration(duration);
            tmp.setLastDate(ctx.getString(R.string.text_last_play_time) + MediaUtils.dateToString(dateToLong));
        } else if (mPlayInfo instanceof TVInfo) {
            ((TVInfo)mPlayInfo).setLastDate(ctx.getString(R.string.text_last_play_time) + MediaUtils.dateToString(dateToLong));
        }
        intent.putExtra("info", mPlayInfo);
        ctx.sendBroadcast(intent);
    }


    /**
     * Locking posts MSG_HIDEHEADER with no delay, so the panels hide at once and only the lock
     * button stays visible. Unlocking calls showHeaderAndBottom, which shows the panels because
     * they are hidden at that point.
     */
    private void lock() {
        switch (mLockScreen) {
            case LOCK:
                mLock.setImageResource(R.drawable.ic_unlock);
                mLockScreen = LOCKSCREEN.UNLOCK;
                showHeaderAndBottom();
                break;
            case UNLOCK:
                mLock.setImageResource(R.drawable.ic_lock);
                mLockScreen = LOCKSCREEN.LOCK;
                mH.removeMessages(MSG_HIDEHEADER);
                mH.sendEmptyMessageDelayed(MSG_HIDEHEADER, 0);
                break;
        }
    }

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that built
     * the view, and all delayed UI work happens there.
     */
    private final Handler mH = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_HIDEHEADER:
                    hideHeaderAndBottom();
                    break;
                case MSG_HIDERATIO:
                    mRatioText.setVisibility(View.GONE);
                    break;
                case MSG_HIDEBRIGHT:
                    mBrightWindow.dismiss();
                    break;
                case MSG_HIDEFUNC:
                    mFuncWindow.dismiss();
                    break;
                case MSG_STORESEEK:
                    storeToRecent((String) msg.obj, msg.arg1);
                    break;
                case MSG_PLAY:
                    String uri = (String) msg.obj;
                    setSeekBarData(0, 0, 0);
                    mVlcVideoView.setVisibility(View.VISIBLE);
                    mVlcVideoView.setVideoURI(uri, getBreakPointIfNotTV(uri), msg.getData()
                                    .getStringArrayList("backup"));
                    setTitle(getVideoName(uri));
                    // The loading text is shown only for uris starting with "http", and
                    // updateBuffer only acts while that text is visible, so buffer progress
                    // appears only for those streams.
                    if (uri.startsWith("http")) {
                        mLoadText.setVisibility(View.VISIBLE);
                    } else {
                        mLoadText.setVisibility(View.INVISIBLE);
                    }
                    break;
                case MSG_RESTART:
                    mVlcVideoView.setVisibility(View.VISIBLE);
                    // A restart replays the same uri from the seek bar's current position instead
                    // of the stored break point.
                    mVlcVideoView.setVideoURI((String) msg.obj, mSeekBar.getProgress());
                    break;
            }
        }
    };

    /**
     * Removing pending play and restart messages means only the latest request in a burst of next
     * or prev presses actually starts after 600 ms.
     */
    public void setVideoUri(String path, List<String> backup) {
        mLoading.setVisibility(View.VISIBLE);
        mVlcVideoView.stopPlayback();
        mH.removeMessages(MSG_RESTART);
        mH.removeMessages(MSG_PLAY);
        Message msg = mH.obtainMessage(MSG_PLAY, path);
        // putStringArrayList takes an ArrayList, so backup must be an ArrayList or null; any other
        // List type fails this cast.
        msg.getData().putStringArrayList("backup", (ArrayList<String>) backup);
        mH.sendMessageDelayed(msg, 600);
        if (mPlayList != null) {
            mNext.setEnabled(mPlayList.hasNext());
            mPrev.setEnabled(mPlayList.hasPrev());
        }
    }

    /**
     * Stops and then replays the current entry through MSG_RESTART after 600 ms; only the latest
     * pending request survives, as in setVideoUri.
     */
    public void onRestart() {
        mLoading.setVisibility(View.VISIBLE);
        mVlcVideoView.stopPlayback();
        mH.removeMessages(MSG_RESTART);
        mH.removeMessages(MSG_PLAY);
        if (mPlayList.getCurr() != null) {
            mH.sendMessageDelayed(mH.obtainMessage(MSG_RESTART, mPlayList.getCurr()), 600);
        } 
        if (mPlayList != null) {
            mNext.setEnabled(mPlayList.hasNext());
            mPrev.setEnabled(mPlayList.hasPrev());
        }
    }

    /**
     * Called when playback is ready: fills the seek bar from the video view, then pauses if the
     * previous item ended and loop is off, otherwise plays. The completion flag is cleared so only
     * one start is affected, the loading indicators are hidden and the panels are toggled on.
     */
    public void startPlay() {
        if (mVlcVideoView != null) {
            setSeekBarData(mVlcVideoView.getDuration(), mVlcVideoView.getCurrentPosition(),
                    mVlcVideoView.getBufferPercentage());
        }
        if (mCompletion && !MediaProvider.readLoop(getContext())) {
            pause();
        } else {
            play();
        }
        mCompletion = false;
        mLoadText.setText("");
        mLoading.setVisibility(View.GONE);
        showHeaderAndBottom();
    }

    /**
     * Fills the bar to the full duration at position 0; the flag is read by the next startPlay.
     */
    public void onCompletion() {
        if (mVlcVideoView != null) {
            setSeekBarData(mVlcVideoView.getDuration(), 0, 0);
        }
        mCompletion = true;
    }

    public void update(int time) {
        // While the user is dragging, playback updates are dropped so the thumb stays under the
        // finger.
        if (!onSeekIsSliding) {
            mSeekBar.setProgress(time);
        }
    }

    /**
     * Acts only while the loading text is visible and buf is at most 2000. Below 100 it shows the
     * percentage and bitrate, e.g. 45 becomes "45%"; from 100 to 2000 it clears the text and hides
     * the spinner; larger values are ignored.
     */
    public void updateBuffer(int buf) {
        if (buf <= 2000 && mLoadText.isShown()) {
            if (buf < 100) {
                mLoadText.setText(String.format(getResources().getString(
                                R.string.player_loading_buf),
                                buf + "%", mVlcVideoView.getBitrate()));
                mLoading.setVisibility(View.VISIBLE);
            } else {
                mLoadText.setText("");
                mLoading.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Positions within the last 5000 ms count as finished and are saved as 0. With max 600000, a
     * progress of 596000 gives 601000 >= 600000 and saves 0, while 590000 is kept. After a reset
     * to max 0, any progress saves 0.
     */
    private int getSeek() {
        int seek = mSeekBar.getProgress();
        // if the video has a last 5 seconds, reset video play point to zero.
        if (seek + 5000 >= mSeekBar.getMax()) {
            seek = 0;
        }
        return seek;
    }

    /**
     * Clears the loading state and shows the play icon so the user can retry from the panels.
     */
    public void onError() {
        mLoadText.setText("");
        mLoading.setVisibility(View.GONE);
        mPausePlay.setImageResource(R.drawable.ic_play);
        showHeaderAndBottom();
    }

    /**
     * For live items the seek bar becomes INVISIBLE, keeping its space, and both time labels
     * become GONE; a non-TV call leaves them as they are.
     */
    private void hideSeekBarIfTvlive(boolean isTV) {
        if (mSeekBar != null && isTV) {
            mSeekBar.setVisibility(View.INVISIBLE);
            mTotalText.setVisibility(View.GONE);
            mPlayText.setVisibility(View.GONE);
        } 
    }

    /**
     * Takes the touch point in this view's coordinates. The first test compares it with mRemote's
     * edges, partly measured from this view's bottom, and closes the Dmr player when it holds. The
     * function popup closes when the point falls outside mFunction by the second test, and that
     * also removes every pending handler message. An open brightness popup is always dismissed.
     */
    private void dismissWindow(float x, float y) {
        if (mRemote.getLeft() > x || (mRemote.getRight() < x && (getBottom() - mRemote.getTop()) < y)
                || (getBottom() - mRemote.getBottom() > y)) {
            closeDmrPlayer();
        }
        if ((mFunction.getLeft() > x || (mFunction.getRight() < x && mFunction.getTop() > y) 
                || mFunction.getBottom() < y) 
                && mFuncWindow != null
                && mFuncWindow.isShowing()) {
            mFuncWindow.dismiss();
            mH.removeCallbacksAndMessages(null);
        }
        if (mBrightWindow != null && mBrightWindow.isShowing()) {
            mBrightWindow.dismiss();
        }
    }
    
    /**
     * Cleans up only when the Dmr view is showing, so repeated calls do nothing.
     */
    public void closeDmrPlayer() {
        if (mDmrPlayController != null && mDmrPlayController.isDmrShow()) {
            mDmrPlayController.cleanUp();
        }
    }
    public boolean isDmrPlayerPlaying() {
        if (mDmrPlayController != null && mDmrPlayController.getPlayStatus() != DmrPlayController.STATUS.UNKNOW
                && mDmrPlayController.getPlayStatus() == DmrPlayController.STATUS.FINISH) {
        }
        return false;
    }

    /**
     * Reads the record from "data" and the list from an extra keyed by the component's package
     * name plus ".ShowAll", so the intent must name a component. Type 2 hides the seek bar and
     * uses a TVPlayList whose elements must be TVInfo; anything else uses a DefPlayList of Uri.
     * Playback and the receiver start right after.
     */
    public void setPlaySource(Intent intent) {
        mPlayInfo = intent.getParcelableExtra("data");
        ArrayList list = intent.getParcelableArrayListExtra(
                intent.getComponent().getPackageName() + ".ShowAll");

        if (mPlayInfo != null) {
            hideSeekBarIfTvlive(mPlayInfo.getType() == 2);
        }
        if (mPlayInfo != null 
                && mPlayInfo.getType() == 2) {
            mPlayList = new TVPlayList(list, intent.getDataString());
        } else {
            mPlayList = new DefPlayList(list, intent.getDataString());
        }
        setVideoUri(intent.getDataString(), mPlayList.getBackUp());
        registerReceiver();
    }

    /**
     * A playlist over Uris that finds the start entry by comparing each Uri's string form with the
     * given uri; a null list or uri skips the search.
     */
    private class DefPlayList extends PlayList<Uri> {

        public DefPlayList(List<Uri> list, String uri) {
            super(list, uri);
            if (list == null || uri == null) {
                return;
            }
            int size = list.size();
            for (int i = 0; i < size; i++) {
                Uri curr = list.get(i);
                String path = curr.toString();
                if (path.equals(uri)) {
                    mCurrIndex = i;
                    return;
                }
            }
        }

        /**
         * Moves forward one entry and returns its uri; at the end the index is pushed back, so
         * with 3 items at index 2 it goes to 3, returns to 2 and yields null.
         */
        @Override
        public String getNext() {
            String nextUri = null;
            if (mList != null) {
                mCurrIndex++;
                if (mCurrIndex >= mList.size()) {
                    mCurrIndex = mList.size() - 1; 
                } else {
                    mUri = mList.get(mCurrIndex).toString();
                    nextUri = mUri;
                }
            }
            return nextUri;
        }

        /**
         * At index 0 the index drops to -1, is reset to 0 and null is returned, so the current
         * entry is unchanged.
         */
        @Override
        public String getPrev() {
            String nextUri = null;
            if (mList != null) {
                mCurrIndex--;
                if (mCurrIndex < 0) {
                    mCurrIndex = 0;
                } else {
                    mUri = mList.get(mCurrIndex).toString();
                    nextUri = mUri;
                }
            }
            return nextUri;
        }

        /**
         * Plain uris carry no backup sources.
         */
        @Override
        public List<String> getBackUp() {
            return null;
        }
    }

    /**
     * Same navigation as DefPlayList, matching entries by TVInfo path and yielding paths; each
     * channel also supplies its own backup list.
     */
    private class TVPlayList extends PlayList<TVInfo> {

        public TVPlayList(List<TVInfo> list, String uri) {
            super(list, uri);
            if (list == null || uri == null) {
                return;
            }
            int size = list.size();
            for (int i = 0; i < size; i++) {
                String path = list.get(i).getPath();
                if (path.equals(uri)) {
                    mCurrIndex = i;
                    return;
                }
            }
        }

        @Override
        public String getNext() {
            String nextUri = null;
            if (mList != null) {
                mCurrIndex++;
                if (mCurrIndex >= mList.size()) {
                    mCurrIndex = mList.size() - 1; 
                } else {
                    mUri = mList.get(mCurrIndex).getPath();
                    nextUri = mUri;
                }
            }
            return nextUri;
        }

        @Override
        public String getPrev() {
            String nextUri = null;
            if (mList != null) {
                mCurrIndex--;
                if (mCurrIndex < 0) {
                    mCurrIndex = 0;
                } else {
                    mUri = mList.get(mCurrIndex).getPath();
                    nextUri = mUri;
                }
            }
            return nextUri;
        }

        @Override
        public List<String> getBackUp() {
            // Needs mCurrIndex to point inside the list; a null list gives no backups.
            return mList == null ? null : mList.get(mCurrIndex).getBackUP();
        }
    }

    public void changeVolume(int diff) {
        mVolumeParent.changeVolume(diff);
    }

    /**
     * While the Dmr status is anything but UNKNOW, touches do nothing here. Otherwise each touch
     * toggles the panels and tests the popups for dismissal. Every path returns false.
     */
    public boolean doDispatchTouchEvent(MotionEvent ev) {
        if (mDmrPlayController != null 
                && mDmrPlayController.getPlayStatus() != DmrPlayController.STATUS.UNKNOW) {
            return false;
        }
        showHeaderAndBottom();
        dismissWindow(ev.getX(), ev.getY());
        return false;
    }
}
