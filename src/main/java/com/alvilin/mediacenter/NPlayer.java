/*
 * Runs a video playback screen: a video view with an overlay controller (play/pause, seek bar,
 * lock, screen toggle, brightness, aspect ratio, float, and sending playback to a device picked
 * through the DMR controller), and a header plus a tab and view-pager footer that are shown in
 * portrait. Player callbacks arrive through the listener interfaces and are reposted as messages
 * to the handler mH, which performs every UI update, delayed hide and orientation switch.
 * mPlayerState tracks prepare, play, pause, completion and error, and decides when the controller
 * may appear. init must run first, because it finds the views, wires the listeners and registers
 * the receiver that onDestroy unregisters.
 */
package com.alvilin.mediacenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.alvilin.mediacenter.cp.listener.BrowseRegistryListener;
import com.alvilin.mediacenter.entity.PlayList;
import com.alvilin.mediacenter.entity.Tab;
import com.alvilin.mediacenter.player.AbsMediaPlayer;
import com.alvilin.mediacenter.player.AbsMediaPlayer.OnBufferingUpdateListener;
import com.alvilin.mediacenter.player.AbsMediaPlayer.OnCompletionListener;
import com.alvilin.mediacenter.player.AbsMediaPlayer.OnErrorListener;
import com.alvilin.mediacenter.player.AbsMediaPlayer.OnPreparedListener;
import com.alvilin.mediacenter.player.AbsMediaPlayer.OnProgressUpdateListener;
import com.alvilin.mediacenter.standout.StandOutWindow;
import com.alvilin.mediacenter.standout.activity.FloatVideoWindow;
import com.alvilin.mediacenter.utils.Constants;
import com.alvilin.mediacenter.utils.MediaUtils;
import com.alvilin.mediacenter.view.DmrPlayController;
import com.alvilin.mediacenter.view.DmrPlayController.onDmrListener;
import com.alvilin.mediacenter.view.DmrPlayController.onDmrPlayListener;
import com.alvilin.mediacenter.view.SlideViewPager;
import com.alvilin.mediacenter.view.VlcVideoView;
import com.alvilin.mediacenter.view.VolumeView;

import java.util.Calendar;

/**
 * The activity is its own listener for player callbacks and for view clicks. Each player callback
 * only posts a message to mH, so the handling methods run later from the handler's message queue
 * rather than inside the player's call.
 */
public class NPlayer extends NetWorkActivity implements OnBufferingUpdateListener,
        OnCompletionListener, OnErrorListener, OnPreparedListener,
        OnProgressUpdateListener, OnClickListener {

    /**
     * Pager and tab strip both live inside mFooterView and are looked up in init. Subclasses use
     * them with the TabClickListener and PageChangeListener helpers below.
     */
    protected SlideViewPager mViewPager;
    protected LinearLayout mTabs;

    protected View mRootView;
    protected View mHeaderView;
    protected View mFooterView;

    protected VlcVideoView mVlcVideoView;
    protected TextView mPlayText;
    protected TextView mPlayTime;
    protected TextView mTotalTime;
    protected TextView mTimeText;
    protected TextView mScreenText;
    protected TextView mLoadingText;
    protected TextView mPlayName;
    protected PopupWindow mBrightWindow;
    protected DmrPlayController mDmrPlayController;
    /**
     * Created once by registerReceiver and reused if that method runs again. onDestroy unregisters
     * it, so registerReceiver must have run before the activity is destroyed.
     */
    protected BroadcastReceiver mReceiver;

    protected View mVideoParent;
    protected View mDmrPlay;
    protected ImageView mLock;
    protected ImageView mScreen;
    protected ImageView mToFloat;
    protected View mBright;
    protected View mPlayFrame;
    protected View mPlayHeader;
    protected View mPlayBottom;
    protected VolumeView mVolumeView;
    protected ImageView mPlay;
    protected View mLoading;
    protected SeekBar mSeekBar;
    protected ImageView mIvBattery;

    protected Animation mHeaderShowAnim;
    protected Animation mBottomShowAnim;
    protected Animation mVolumeShowAnim;
    protected Animation mHeaderHideAnim;
    protected Animation mBottomHideAnim;
    protected Animation mVolumeHideAnim;

    /**
     * Stays null until set elsewhere. onClick for play_by_dmr checks it for null. playerCompletion
     * only reads it when mContinuousPlay is true.
     */
    protected PlayList mPlayList;

    /**
     * True while the user drags the seek bar. setSeekBarProgress skips player progress updates
     * during that time, so the thumb does not jump under the finger.
     */
    protected boolean onSeekIsSliding = false;
    protected boolean mContinuousPlay = false;
    /**
     * Toggled by MSG_LOCK_SCREEN. True means orientation follows the sensor; false means it is
     * pinned to mOrientation.
     */
    private boolean mLockScreen = false;
    /**
     * Holds a Configuration orientation value and is used by the MSG_CHANGED_SCREEN branch of mH.
     * It is refreshed in initVideo and onConfigurationChanged.
     */
    private int mOrientation;

    /**
     * Controller auto-hide delay and brightness popup auto-hide delay, in milliseconds. PLAY_DELAY
     * is how long onResume waits before posting MSG_PLAY.
     */
    protected static final long HIDE_DELAY = 4000;
    protected static final long PLAY_DELAY = 1000;
    protected static final int MSG_HIDE_DELAY = 0;
    protected static final int MSG_PLAY = 1;
    protected static final int MSG_HIDERATIO = 2;
    protected static final int MSG_HIDEBRIGHT = 3;
    protected static final int MSG_CHANGED_SCREEN = 4;
    protected static final int MSG_LOCK_SCREEN = 5;
    protected static final int MSG_SHOWLOADING = 6;
    protected static final int MSG_PLAYERCOMPLETION = 7;
    protected static final int MSG_PLAYERERROR = 8;
    protected static final int MSG_PLAYERPREPARED = 9;
    /**
     * MSG_SETPROGRESS is 16 rather than 10. The code relies only on each what-value being
     * distinct.
     */
    protected static final int MSG_SETPROGRESS = 16;
    private static final String TAG = "NPlayer";

    /**
     * The brightness seek bar covers 0..225. BRIGHTNESS_DIM is added to it, so the backlight level
     * runs from 30 to MAXIMUM_BACKLIGHT (255) and the screen never reaches a level of zero.
     */
    private static final int BRIGHTNESS_DIM = 30;
    private static final int MAXIMUM_BACKLIGHT = 255;

    /**
     * Values set in this class: 0 initial, 1 preparing (onPrepare), 2 prepared (playerPrepared), 3
     * playing (play), 4 paused (pause), 7 completed (playerCompletion), -1 error (playerError).
     * showController refuses to show while the state is 0 or 1.
     */
    protected int mPlayerState = 0;

    /**
     * Every tab created by newTabView gets this same params object. Width MATCH_PARENT with weight
     * 1.0 makes the tabs share the strip width equally.
     */
    private static final LinearLayout.LayoutParams TAB_PARAMS = new LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);

    /**
     * This handler is created with the no-argument constructor when the activity is built, so it
     * is bound to the main thread's looper. That lets player callbacks from any thread reach the
     * views safely through messages.
     */
    protected Handler mH = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_HIDE_DELAY:
                    hideController();
                    break;
                case MSG_PLAY:
                    onPrepare();
                    break;
                case MSG_HIDERATIO:
                    mScreenText.setText("");
                    mScreenText.setVisibility(View.GONE);
                    break;
                case MSG_HIDEBRIGHT:
                    hideBrightSetting();
                    break;
                case MSG_CHANGED_SCREEN:
                    // XOR with 3 flips between the two main orientation values. PORTRAIT (1)
                    // becomes 2 (LANDSCAPE), and LANDSCAPE (2) becomes 1. Any other value, such as
                    // 0, goes to the portrait branch.
                    mOrientation = mOrientation ^ 3;
                    if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    // Setting the flag to true here means the MSG_LOCK_SCREEN sent 40 ms later
                    // flips it back to false. That takes the unlocked branch, which pins the
                    // orientation just chosen and shows the lock icon.
                    mLockScreen = true;
                    removeMessages(MSG_LOCK_SCREEN);
                    sendEmptyMessageDelayed(MSG_LOCK_SCREEN, 40);
                    break;
                case MSG_LOCK_SCREEN:
                    // Unlocking hands orientation to the sensor. Locking pins the last known
                    // mOrientation and shows a toast at the top naming which orientation was kept.
                    mLockScreen = !mLockScreen;
                    if (mLockScreen) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        mLock.setImageResource(R.drawable.ic_screen_unlock);
                    } else {
                        int orientation;
                        int text;
                        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                            text = R.string.text_lock_landscape;
                        } else {
                            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                            text = R.string.text_lock_portrait;
                        }
                        mToast.show(text, Toast.LENGTH_SHORT, Gravity.TOP, 0, 0);
                        setRequestedOrientation(orientation);
                        mLock.setImageResource(R.drawable.ic_screen_lock);
                    }
                    break;
                case MSG_SHOWLOADING:
                    // For MSG_SHOWLOADING, arg1 carries the buffering percent and arg2 the
                    // bitrate. For MSG_PLAYERPREPARED below, they carry the duration and the
                    // current position.
                    bufferingUpdate(msg.arg1, msg.arg2);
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
        }
    };

    @Override
    protected void onDestroy() {
        // Teardown order: stop broadcast delivery, then close the DMR controller, then clear the
        // video view. These assume initVideo has created all three.
        super.onDestroy();
        unregisterReceiver(mReceiver);
        mDmrPlayController.exit();
        mVlcVideoView.clear();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Caching the new orientation here lets later controller show/hide calls decide whether to
        // animate the header and volume views.
        mOrientation = newConfig.orientation;
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                onLandscape();
                break;
            // Every orientation other than landscape, including undefined and square, falls
            // through to the portrait layout.
            case Configuration.ORIENTATION_UNDEFINED:
            case Configuration.ORIENTATION_PORTRAIT:
            case Configuration.ORIENTATION_SQUARE:
            default:
                onPortrait();
        }
    }

    /**
     * Switches to fullscreen with the window flag, hides the page header and footer, and removes
     * the decorative background and padding, so the video fills the screen.
     */
    protected void onLandscape() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The volume view and the player header copy the bottom bar's current visibility, so they
        // only appear if the controller is already up.
        mVolumeView.setVisibility(mPlayBottom.getVisibility());
        mPlayHeader.setVisibility(mPlayBottom.getVisibility());
        mPlayFrame.setVisibility(View.VISIBLE);
        if (mVlcVideoView.isPlaying()) {
            mPlay.setImageResource(R.drawable.ic_pause);
        } else {
            mPlay.setImageResource(R.drawable.ic_play);
        }
        mScreen.setImageResource(R.drawable.sel_fullscreen);
        mHeaderView.setVisibility(View.GONE);
        mFooterView.setVisibility(View.GONE);
        mRootView.setBackgroundResource(0);
        mVideoParent.setBackgroundResource(0);
        mVideoParent.setPadding(0, 0, 0, 0);
        showController();
    }

    /**
     * Reverses onLandscape. It clears fullscreen, restores the page header, footer, backgrounds
     * and padding, and hides the landscape-only overlay pieces and the brightness popup.
     */
    protected void onPortrait() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The footer height depends on the display size, so it is recomputed each time the layout
        // returns to portrait.
        setFooterViewLayoutParams();
        mHeaderView.setVisibility(View.VISIBLE);
        mFooterView.setVisibility(View.VISIBLE);
        mVolumeView.setVisibility(View.GONE);
        mPlayHeader.setVisibility(View.GONE);
        mPlayFrame.setVisibility(View.GONE);
        mScreen.setImageResource(R.drawable.sel_smallscreen);
        if (mVlcVideoView.isPlaying()) {
            mPlay.setImageResource(R.drawable.ic_pause);
        } else {
            mPlay.setImageResource(R.drawable.ic_play);
        }
        mRootView.setBackgroundResource(R.drawable.bg_home);
        mVideoParent.setBackgroundResource(R.drawable.bg_weibo_item);
        int pad = getResources().getDimensionPixelOffset(R.dimen.share_detail_video_padding);
        mVideoParent.setPadding(pad, pad, pad, pad);
        hideBrightSetting();
        showController();
    }

    /**
     * Gives the footer whatever height is left after a 4:3 video area and a fixed 42-pixel band.
     * Example: a 720x1280 portrait display gives 1280 - 720*3/4 - 42 = 1280 - 540 - 42 = 698.
     */
    private void setFooterViewLayoutParams() {
        Display display = getWindowManager().getDefaultDisplay();
        RelativeLayout.LayoutParams footer = (RelativeLayout.LayoutParams) mFooterView
                .getLayoutParams();
        // getWidth/getHeight return the current display size, so this value only fits portrait.
        // For that reason it is called only from init and onPortrait.
        footer.height = display.getHeight() - display.getWidth() * 3 / 4 - 42;
        mFooterView.setLayoutParams(footer);
    }

    /**
     * Entry point for subclasses once their content view is set. It expects root, header, footer,
     * videoparent and title ids in the layout, plus tabs and slideviewpager inside the footer.
     */
    protected void init() {
        mRootView = findViewById(R.id.root);
        mHeaderView = findViewById(R.id.header);
        mFooterView = findViewById(R.id.footer);
        setFooterViewLayoutParams();

        mVideoParent = findViewById(R.id.videoparent);
        View title = findViewById(R.id.title);

        mTabs = (LinearLayout) mFooterView.findViewById(R.id.tabs);
        mViewPager = (SlideViewPager) mFooterView.findViewById(R.id.slideviewpager);

        title.setOnClickListener(this);

        initVideo();
    }

    /**
     * Every lookup here is scoped to mVideoParent, so the overlay ids must sit under that view.
     * Listeners and the receiver are attached only after all fields are assigned, because
     * callbacks touch many of them.
     */
    protected void initVideo() {
        mVlcVideoView = (VlcVideoView) mVideoParent.findViewById(R.id.video);
        // Error display inside the view is turned off. Errors are instead shown by playerError
        // through mPlayText.
        mVlcVideoView.allowShowError(false);
        mPlayText = (TextView) mVideoParent.findViewById(R.id.play_text);
        mPlayTime = (TextView) mVideoParent.findViewById(R.id.play_current);
        mTotalTime = (TextView) mVideoParent.findViewById(R.id.play_total);
        mScreenText = (TextView) mVideoParent.findViewById(R.id.text_ratio);
        mTimeText = (TextView) mVideoParent.findViewById(R.id.time);
        mPlayName = (TextView) mVideoParent.findViewById(R.id.play_title);

        mLoadingText = (TextView) mVideoParent.findViewById(R.id.text_loading);

        mDmrPlay = mVideoParent.findViewById(R.id.play_by_dmr);
        mLock = (ImageView) mVideoParent.findViewById(R.id.play_lock);
        mScreen = (ImageView) mVideoParent.findViewById(R.id.play_screen);
        mToFloat = (ImageView) mVideoParent.findViewById(R.id.origin_to_float);
        mBright = mVideoParent.findViewById(R.id.bright);
        mPlayHeader = mVideoParent.findViewById(R.id.play_header);
        mPlayBottom = mVideoParent.findViewById(R.id.play_bottom);
        mVolumeView = (VolumeView) mVideoParent.findViewById(R.id.volume_view);
        mPlay = (ImageView) mVideoParent.findViewById(R.id.play_pause);
        mIvBattery = (ImageView) mVideoParent.findViewById(R.id.battery);
        mLoading = mVideoParent.findViewById(R.id.play_loading);
        mSeekBar = (SeekBar) mVideoParent.findViewById(R.id.play_seekbar);
        mPlayFrame = mVideoParent.findViewById(R.id.play_frame);

        mPlayBottom.setOnTouchListener(touchListener);
        mVolumeView.setOnTouchListener(touchListener);
        mVlcVideoView.setOnTouchListener(touchListener);
        mSeekBar.setOnTouchListener(touchListener);

        mSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            // Progress at the moment the drag began. onProgressChanged restores it when the player
            // reports it cannot seek backward.
            int start_progress;
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek happens only when the finger lifts, not on every progress change, so
                // the player gets one seek per drag.
                onSeekIsSliding = false;
                mVlcVideoView.seekTo(seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                onSeekIsSliding = true;
                start_progress = seekBar.getProgress();
                // Cancels the pending auto-hide so the controller stays up during the drag. The
                // seek-bar touch listener calls hideDelay again on each touch.
                mH.removeMessages(MSG_HIDE_DELAY);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
                // When the video cannot seek backward, any user change puts the thumb back at the
                // drag's start position. The time label still follows the progress value.
                if (fromUser && !mVlcVideoView.canSeekBackward()) {
                    seekBar.setProgress(start_progress);
                }
                mPlayTime.setText(MediaUtils.durationToString(progress));
            }
        });

        mPlayFrame.setOnClickListener(this);
        mDmrPlay.setOnClickListener(this);
        mPlay.setOnClickListener(this);
        mScreen.setOnClickListener(this);
        mLock.setOnClickListener(this);
        mBright.setOnClickListener(this);
        mToFloat.setOnClickListener(this);

        mVlcVideoView.setOnErrorListener(this);
        mVlcVideoView.setOnCompletionListener(this);
        mVlcVideoView.setOnProgressUpdateListener(this);
        mVlcVideoView.setOnBufferingUpdateListener(this);
        mVlcVideoView.setOnPreparedListener(this);

        // The same touch listener is set on the video view a second time. It replaces the earlier
        // identical setting.
        mVlcVideoView.setOnTouchListener(touchListener);

        registerReceiver();

        initAnimation(this);

        // At startup only landscape needs adjusting, because the inflated layout already shows the
        // portrait arrangement.
        mOrientation = getResources().getConfiguration().orientation;
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            onLandscape();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title:
                finish();
                break;
            case R.id.bright:
                showBrightSetting();
                break;
            case R.id.play_screen:
                // Both the screen toggle and the lock use a 40 ms delayed message, with any
                // pending one removed first. Rapid taps therefore collapse into a single
                // orientation change.
                mH.removeMessages(MSG_CHANGED_SCREEN);
                mH.sendEmptyMessageDelayed(MSG_CHANGED_SCREEN, 40);
                hideDelay();
                break;
            case R.id.play_by_dmr:
                if (mPlayList != null) {
                    // Passes the current item, the seek bar's max and progress, and the title to
                    // the DMR chooser. Its onPrepare/onFinish callbacks then pause and resume
                    // local playback.
                    mDmrPlayController.chooseDmr2Play(v, mPlayList.getCurr(),
                            mSeekBar.getMax(), mSeekBar.getProgress(),
                            mPlayName.getText().toString());
                }
                break;
            case R.id.play_lock:
                mH.removeMessages(MSG_LOCK_SCREEN);
                mH.sendEmptyMessageDelayed(MSG_LOCK_SCREEN, 40);
                hideDelay();
                break;
            case R.id.play_pause:
                // Three cases: if the player is not in a playback state, restart the prepare step;
                // if it is paused, resume; otherwise pause.
                if (!mVlcVideoView.isInPlaybackState()) {
                    onPrepare();
                } else if (mVlcVideoView.isPaused()) {
                    play();
                } else {
                    pause();
                }
                hideDelay();
                break;
            case R.id.origin_to_float:
                if (mVlcVideoView.isPlaying()) {
                    goFloat();
                }
                break;
            case R.id.play_frame:
                onRatioChange();
                break;
            default:
                break;
        }
    }

    /**
     * Empty hook, called from onClick only while the video is playing.
     */
    protected void goFloat() {

    };
    
    private void hideBrightSetting() {
        if (mBrightWindow != null && mBrightWindow.isShowing()) {
            mBrightWindow.dismiss();
        }
    }

    /**
     * Converts a 0..255 backlight level into a window brightness fraction. Example: 30 gives
     * 30/255 ≈ 0.118. Values of 0 or less are not applied, so the window keeps its current
     * brightness.
     */
    private void setBrightness(int brightness) {
        Window w = getWindow();
        WindowManager.LayoutParams a = w.getAttributes();
        a.screenBrightness = brightness / (float) MAXIMUM_BACKLIGHT;
        if (a.screenBrightness > 0.0f) {
            w.setAttributes(a);
        }
    }

    /**
     * Applies the level stored through MediaProvider to this window.
     */
    private void setDefaultBrightness() {
        int bright = MediaProvider.getBrightness(this);
        setBrightness(bright);
    }

    protected void showBrightSetting() {
        // The popup and its listener are built on first use and then reused. Later calls only show
        // it again.
        if (mBrightWindow == null) {
            View content = getLayoutInflater().inflate(R.layout.layout_bright,
                    null);
            mBrightWindow = new PopupWindow(content, LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            mBrightWindow.setAnimationStyle(android.R.style.Animation_Dialog);
            SeekBar sb = (SeekBar) content.findViewById(R.id.bright);
            sb.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Only the final position is saved, when the drag ends. The live level is
                    // applied to the window in onProgressChanged.
                    MediaProvider.setBrightness(NPlayer.this, seekBar.getProgress() + BRIGHTNESS_DIM);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                        boolean fromUser) {
                    // Each move applies the brightness and pushes the popup's auto-hide back
                    // another HIDE_DELAY.
                    setBrightness(progress + BRIGHTNESS_DIM);
                    mH.removeMessages(MSG_HIDEBRIGHT);
                    mH.sendEmptyMessageDelayed(MSG_HIDEBRIGHT, HIDE_DELAY);
                }
            });
            int bright = MediaProvider.getBrightness(this);
            // With max 225 and the +30 offset, a stored level of 255 sets progress 225 and a
            // stored level of 30 sets progress 0.
            sb.setMax(225);
            sb.setProgress(bright - BRIGHTNESS_DIM);
        }
        if (!mBrightWindow.isShowing()) {
            // The popup is anchored over the video view, centred at the top, offset down by one
            // tenth of the display height. Example: 1280 / 10 = 128 pixels.
            mBrightWindow.showAtLocation(mVlcVideoView, Gravity.TOP | Gravity.CENTER,
                    0, getWindowManager().getDefaultDisplay().getHeight() / 10);
            mH.removeMessages(MSG_HIDEBRIGHT);
            mH.sendEmptyMessageDelayed(MSG_HIDEBRIGHT, HIDE_DELAY);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Volume keys change the volume view on key release, then the event continues through
        // normal dispatch.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    mVolumeView.changeVolume(event.getKeyCode());
                    break;
                default:
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Despite its name, this also creates the DMR controller and wires its callbacks.
     * mDmrPlayController is not null only after this has run.
     */
    protected void registerReceiver() {
        mDmrPlayController = new DmrPlayController(this);
        mDmrPlayController.setDmrListener(new onDmrListener() {
            @Override
            public void onDmrChange(int count) {
                // The DMR button is visible only while the controller reports at least one device.
                if (count == 0) {
                    mDmrPlay.setVisibility(View.GONE);
                } else {
                    mDmrPlay.setVisibility(View.VISIBLE);
                }
            }
        });
        mDmrPlayController.setDmrPlayListener(new onDmrPlayListener() {
            @Override
            public void onSeek(int position, int max) {
                mVlcVideoView.seekTo(position);
                mSeekBar.setProgress(position);
            }

            @Override
            public void onPrepare() {
                NPlayer.this.pause();
                NPlayer.this.hideLoading();
                NPlayer.this.hideController();
            }

            @Override
            public void onFinish() {
                NPlayer.this.play();
            }
        });
        mDmrPlayController
                .addDmrPlayer(BrowseRegistryListener.getDevices(Constants.SERVICE_TYPE_AV));
        if (mReceiver == null) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    final String action = intent.getAction();
                    if (BrowseRegistryListener.ACTION_ADD_DEVICE_AV.equals(action)) {
                        mDmrPlayController
                                .addDmrPlayer(BrowseRegistryListener
                                        .getDevices(Constants.SERVICE_TYPE_AV));
                    } else if (BrowseRegistryListener.ACTION_REMOVE_DEVICE_AV
                            .equals(action)) {
                        // Removal is by the device id from the intent's "device" string extra.
                        mDmrPlayController
                                .removeDmrPlayer(intent.getStringExtra("device"));
                    } else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                        updateBattery(intent);
                    } else if (Intent.ACTION_TIME_TICK.equals(action)) {
                        updateTime();
                    }
                }
            };
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(BrowseRegistryListener.ACTION_ADD_DEVICE_AV);
        filter.addAction(BrowseRegistryListener.ACTION_REMOVE_DEVICE_AV);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_TIME_TICK);// update time
        // TIME_TICK arrives only once a minute, so the clock is filled in immediately here.
        // BATTERY_CHANGED is a sticky broadcast, so registering delivers the current level at
        // once.
        updateTime();
        registerReceiver(mReceiver, filter);
    }

    /**
     * Maps the battery "level" extra to one of six icons using lower bounds. Example: 75 shows
     * ic_battery_70, and 9 shows ic_battery_0. A missing extra reads as 0.
     */
    public void updateBattery(Intent intent) {
        if (mIvBattery == null)
            return;
        int level = intent.getIntExtra("level", 0);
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
        mIvBattery.setImageResource(icon);
    }

    /**
     * Formats the current hour (0-23) and minute through the time_format string resource. It does
     * nothing before mTimeText has been found.
     */
    public void updateTime() {
        if (mTimeText == null)
            return;
        Calendar c = Calendar.getInstance();
        mTimeText.setText(String.format(getString(R.string.time_format),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)));
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // Volume keys adjust the volume view when released. The event is still passed on
                // to the superclass.
                mVolumeView.changeVolume(keyCode);
                break;
            default:
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // When the DMR chooser is showing, Back only closes it and the activity stays open.
        // Otherwise the superclass handles the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && mDmrPlayController != null
                && mDmrPlayController.isDmrShow()) {
            mDmrPlayController.cleanUp();
            return true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * Clicking a tab marks it selected and moves the pager to the index given at construction.
     * Other tabs are not deselected here.
     */
    protected class TabClickListener implements OnClickListener {
        int index;
        ViewPager viewPager;

        public TabClickListener(ViewPager viewPager, int index) {
            this.viewPager = viewPager;
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            if (!v.isSelected()) {
                v.setSelected(true);
            }
            viewPager.setCurrentItem(index);
        }
    }

    protected class PageChangeListener implements
            ViewPager.OnPageChangeListener {
        ViewGroup tabs;

        public PageChangeListener(ViewGroup tabs) {
            this.tabs = tabs;
        }

        @Override
        public void onPageScrollStateChanged(int pos) {
        }

        @Override
        public void onPageScrolled(int pos, float arg1, int arg2) {
        }

        /**
         * Page pos is matched to the child at index pos*2, so page 0 selects child 0 and page 1
         * selects child 2. Children at odd indices are always deselected. The matching child's
         * click listener is also run through performClick.
         */
        @Override
        public void onPageSelected(int pos) {
            View view;
            int count = tabs.getChildCount();
            for (int i = 0; i < count; i++) {
                view = tabs.getChildAt(i);
                if (i == pos * 2) {
                    view.setSelected(true);
                    view.performClick();
                } else {
                    view.setSelected(false);
                }
            }
        }
    }

    protected void initAnimation(Context context) {
        mHeaderShowAnim = AnimationUtils.loadAnimation(context,
                R.anim.show_player_header);
        mBottomShowAnim = AnimationUtils.loadAnimation(context,
                R.anim.show_player_controller);
        mVolumeShowAnim = AnimationUtils.loadAnimation(context,
                R.anim.show_volume_view);
        mHeaderHideAnim = AnimationUtils.loadAnimation(context,
                R.anim.hide_player_header);
        mBottomHideAnim = AnimationUtils.loadAnimation(context,
                R.anim.hide_player_controller);
        mVolumeHideAnim = AnimationUtils.loadAnimation(context,
                R.anim.hide_volume_view);
        // Only the bottom bar's animations carry a listener. Its end callback sets the final
        // visibility of the bottom bar, volume view and header together.
        mBottomShowAnim.setAnimationListener(new ShowHideAnimation(true));
        mBottomHideAnim.setAnimationListener(new ShowHideAnimation(false));
    }

    /**
     * View visibility is committed when an animation ends, not when it starts. A cleared or
     * interrupted animation may therefore leave visibility as it was.
     */
    protected class ShowHideAnimation implements AnimationListener {
        boolean mShowAnimation;

        public ShowHideAnimation(boolean show) {
            mShowAnimation = show;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (mShowAnimation) {
                mPlayBottom.setVisibility(View.VISIBLE);
                // After a show animation, the volume view and header become visible only in
                // landscape. A hide animation always takes all three away.
                if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    mVolumeView.setVisibility(View.VISIBLE);
                    mPlayHeader.setVisibility(View.VISIBLE);
                } else {
                    mVolumeView.setVisibility(View.GONE);
                    mPlayHeader.setVisibility(View.GONE);
                }
            } else {
                mPlayBottom.setVisibility(View.GONE);
                mVolumeView.setVisibility(View.GONE);
                mPlayHeader.setVisibility(View.GONE);
            }
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * A one-pixel-wide, full-height divider view for the tab strip.
     */
    protected View newTabDivider() {
        View divider = new View(this);
        LayoutParams params = new LayoutParams(1, LayoutParams.MATCH_PARENT);
        divider.setLayoutParams(params);
        divider.setBackgroundResource(R.drawable.divider_main_header);
        return divider;
    }

    /**
     * Pages are inflated from page_content and tagged with the tab's tag, so a page can be matched
     * to its tab.
     */
    protected View newViewPagerChild(Tab tab) {
        return newViewPagerChild(tab.getTag());
    }

    protected View newViewPagerChild(String tag) {
        View view = LayoutInflater.from(this).inflate(R.layout.page_content,
                null);
        view.setTag(tag);
        return view;
    }

    protected View newTabView(Tab tab) {
        return newTabView(tab.getTag(), tab.getText());
    }

    protected View newTabView(String tag) {
        return newTabView(tag, tag);
    }

    protected View newTabView(String tag, String text) {
        TextView tab_text = (TextView) LayoutInflater.from(this).inflate(
                R.layout.layout_detail_tab, null);
        tab_text.setLayoutParams(TAB_PARAMS);
        tab_text.setTag(tag);
        tab_text.setText(text);
        return tab_text;
    }

    /**
     * Only the newest position is kept: any pending progress message is dropped before the new
     * time is posted. The length argument is not used.
     */
    @Override
    public void onProgressUpdate(AbsMediaPlayer mp, int time, int length) {
        mH.removeMessages(MSG_SETPROGRESS);
        mH.sendMessageDelayed(mH.obtainMessage(MSG_SETPROGRESS, time, 0), 0);
    }

    /**
     * The seek bar and the player both report times in the same unit. The time label changes
     * through the seek bar's onProgressChanged.
     */
    private void setSeekBarProgress(int time) {
        if (!onSeekIsSliding) {
            mSeekBar.setProgress(time);
        }
    }

    public void hideTimeSeekBar() {
        mSeekBar.setVisibility(View.GONE);
        mPlayTime.setVisibility(View.GONE);
        mTotalTime.setVisibility(View.GONE);
    }

    @Override
    public void onPrepared(AbsMediaPlayer mp) {
        // Duration and position are read from the player at the callback and carried in arg1 and
        // arg2, so the handler does not query the player again.
        int duration = mp.getDuration();
        int progress = mp.getCurrentPosition();
        mH.removeMessages(MSG_PLAYERPREPARED);
        mH.sendMessageDelayed(mH.obtainMessage(MSG_PLAYERPREPARED, duration,
                progress), 0);
    }

    private void playerPrepared(int duration, int progress) {
        // While the DMR chooser is showing, the prepared player is not started locally.
        if (mDmrPlayController != null && mDmrPlayController.isDmrShow())
            return;
        hideLoading();
        // A duration of 0 hides the seek bar and both time labels. The max and progress are still
        // set below.
        if (duration == 0) {
            hideTimeSeekBar();
        } else {
            mPlayTime.setText(MediaUtils.durationToString(progress));
            mTotalTime.setText(MediaUtils.durationToString(duration));
        }
        mSeekBar.setMax(duration);
        mSeekBar.setProgress(progress);
        mPlayerState = 2;
        mPlay.setImageResource(R.drawable.ic_pause);
        // The seek bar is set before start so the controller appears with correct values.
        // showController now passes because the state has left 0 and 1.
        mVlcVideoView.start();
        showController();
    }

    public void pause() {
        mVlcVideoView.pause();
        mPlay.setImageResource(R.drawable.ic_play);
        mPlayerState = 4;
    }

    public void play() {
        mVlcVideoView.start();
        mPlay.setImageResource(R.drawable.ic_pause);
        mPlayerState = 3;
    }

    @Override
    public boolean onError(AbsMediaPlayer mp, int what, int extra) {
        // Returning false after posting lets the player apply its own error handling too. The UI
        // is reset later by playerError on the handler.
        mH.removeMessages(MSG_PLAYERERROR);
        mH.sendEmptyMessageDelayed(MSG_PLAYERERROR, 0);
        return false;
    }

    protected void playerError() {
        // A max of 0 empties the seek bar. mPlayText is made visible to show the failure, and the
        // controller appears so the user can retry with play/pause.
        mSeekBar.setMax(0);
        mSeekBar.setProgress(0);
        hideLoading();
        mPlayText.setVisibility(View.VISIBLE);
        mPlayerState = -1;
        showController();
    }

    @Override
    public void onCompletion(AbsMediaPlayer mp) {
        mH.removeMessages(MSG_PLAYERCOMPLETION);
        mH.sendEmptyMessageDelayed(MSG_PLAYERCOMPLETION, 0);
    }

    private void playerCompletion() {
        // Playback stops and the bar resets first, whichever branch follows.
        mVlcVideoView.stopPlayback();
        mSeekBar.setMax(0);
        mSeekBar.setProgress(0);
        onSeekIsSliding = false;
        mPlayerState = 7;
        // Without continuous play the screen rests on the play icon. With it, the next playlist
        // item loads from position 0. At the end of the list, the list is reset and playback
        // stops.
        if (!mContinuousPlay) {
            hideLoading();
            mPlay.setImageResource(R.drawable.ic_play);
        } else if (mPlayList.hasNext()) {
            mVlcVideoView.setVideoURI(mPlayList.getNext(), 0);
        } else {
            mPlayList.reset();
            hideLoading();
            mPlay.setImageResource(R.drawable.ic_play);
        }
    }

    @Override
    public void onBufferingUpdate(AbsMediaPlayer mp, int percent) {
        // Values above 2000 are dropped. The bitrate is read only for partial buffering (1..99),
        // and it travels as arg2.
        if (percent <= 2000) {
            int bitrate = 0;
            if (percent > 0 && percent < 100) {
                bitrate = mVlcVideoView.getBitrate();
            }
            mH.sendMessageDelayed(mH.obtainMessage(MSG_SHOWLOADING, percent, bitrate), 0);
        }
    }

    private void bufferingUpdate(int percent, int bitrate) {
        // 1..99 shows the loading text with percent and bitrate. 100 or more hides it. 0 or
        // negative values leave the indicator as it is.
        if (percent > 0 && percent < 100) {
            showLoading(percent, bitrate);
        } else if (percent >= 100) {
            hideLoading();
        }
    }

    protected void showLoading(int percent, int bitrate) {
        mLoadingText.setText(String.format(getResources().getString(
                R.string.player_loading_buf), percent + "%", bitrate));
        mLoading.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        mLoadingText.setText("");
        mLoading.setVisibility(View.GONE);
    }

    /**
     * Shows the loading indicator, sets state 1 and hides the error text. While the state is 1,
     * showController will not show the controller.
     */
    protected void onPrepare() {
        mLoading.setVisibility(View.VISIBLE);
        mPlayerState = 1;
        mPlayText.setVisibility(View.GONE);
    }

    private void onRatioChange() {
        if (mVlcVideoView != null) {
            // changeRatio returns a string resource id for the new ratio, or -1. setText(int)
            // treats it as a resource id. The label hides after 800 ms.
            int ret = mVlcVideoView.changeRatio();
            if (ret != -1) {
                mScreenText.setText(ret);
                mScreenText.setVisibility(View.VISIBLE);
            }
            mH.removeMessages(MSG_HIDERATIO);
            mH.sendEmptyMessageDelayed(MSG_HIDERATIO, 800);
            hideDelay();
        }
    }

    /**
     * Shows the controller only if the bottom bar is not already shown, the DMR chooser is closed
     * and the state is past preparing. Each successful show restarts the auto-hide timer.
     */
    protected void showController() {
        if (!mPlayBottom.isShown() && !mDmrPlayController.isDmrShow()
                && mPlayerState != 0 && mPlayerState != 1) {
            mPlayBottom.clearAnimation();
            mVolumeView.clearAnimation();
            mPlayHeader.clearAnimation();
            mPlayBottom.startAnimation(mBottomShowAnim);
            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                mVolumeView.startAnimation(mVolumeShowAnim);
                mPlayHeader.startAnimation(mHeaderShowAnim);
            }
            hideDelay();
        }
    }

    protected void hideController() {
        // Cancels any pending auto-hide so it cannot fire again during the hide animation.
        if (mPlayBottom.isShown()) {
            mH.removeMessages(MSG_HIDE_DELAY);
            mPlayBottom.clearAnimation();
            mVolumeView.clearAnimation();
            mPlayHeader.clearAnimation();
            mPlayBottom.startAnimation(mBottomHideAnim);
            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                mPlayHeader.startAnimation(mHeaderHideAnim);
                mVolumeView.startAnimation(mVolumeHideAnim);
            }
        }
    }

    /**
     * Restarts the auto-hide timer. Each call pushes the hide HIDE_DELAY (4 s) into the future.
     */
    protected void hideDelay() {
        mH.removeMessages(MSG_HIDE_DELAY);
        mH.sendEmptyMessageDelayed(MSG_HIDE_DELAY, HIDE_DELAY);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Floating video windows are closed when this screen returns. The prepare step runs
        // PLAY_DELAY later through MSG_PLAY.
        StandOutWindow.closeAll(this, FloatVideoWindow.class);
        mH.removeMessages(MSG_PLAY);
        mH.sendEmptyMessageDelayed(MSG_PLAY, PLAY_DELAY);
    }

    private final OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean ret = false;
            int action = event.getAction();
            switch (v.getId()) {
                // Pressing on the video toggles the controller and always closes the brightness
                // popup.
                case R.id.video:
                    if (action == MotionEvent.ACTION_DOWN) {
                        if (mPlayBottom.isShown()) {
                            hideController();
                        } else {
                            showController();
                        }
                        hideBrightSetting();
                    }
                    break;
                case R.id.play_seekbar:
                    hideDelay();
                    if (action == MotionEvent.ACTION_UP) {
                        if (mVlcVideoView.isInPlaybackState()) {
                            // map the touch x position onto the seek bar range
                            int pos = (int) (event.getX() / (v.getRight() - v.getLeft())
                                    * mSeekBar.getMax());
                            mSeekBar.setProgress(pos);
                            mVlcVideoView.seekTo(pos);
                        }
                        onSeekIsSliding = false;
                        // Consuming ACTION_UP means the SeekBar does not handle this release
                        // itself. Its own onStopTrackingTouch may not run, so onSeekIsSliding is
                        // reset here.
                        ret = true;
                    }
                    break;
                case R.id.volume_view:
                case R.id.play_header:
                case R.id.play_bottom:
                    hideDelay();
                    // Touches on the overlay are consumed and only restart the auto-hide timer, so
                    // they do not reach the video underneath.
                    ret = true;
                    break;
            }
            return ret;
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        if (mVlcVideoView != null) {
            // Playback stops whenever the activity leaves the foreground. onResume restarts the
            // prepare step.
            mVlcVideoView.stopPlayback();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mVlcVideoView != null) {
            mVlcVideoView.stopPlayback();
        }
        // Drops every pending message, including a MSG_PLAY posted by onResume and any queued
        // hide, so nothing runs after the activity stops.
        mH.removeCallbacksAndMessages(null);
    }
}
