/*
 * Plays a video URI on this SurfaceView through an AbsMediaPlayer, and serves as the
 * MediaController control surface. Public calls such as setVideoURI, start, pause, seekTo and
 * stopPlayback only queue messages on one shared background thread. Player callbacks are queued on
 * the same thread, so every state change and player call happens there in order, and callbacks
 * from a released player are dropped by comparing against mPlayer. State changes are posted back
 * to the UI thread for dialog handling. A failed or finished stream is retried, moved to a backup
 * URI, or switched to the other decoder before an error dialog is shown.
 */
package com.alvilin.mediacenter.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.MediaController;

import com.alvilin.mediacenter.R;
import com.alvilin.mediacenter.player.AbsMediaPlayer;
import com.alvilin.mediacenter.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class VlcVideoView extends SurfaceView implements
        MediaController.MediaPlayerControl, AbsMediaPlayer.OnBufferingUpdateListener,
        AbsMediaPlayer.OnCompletionListener, AbsMediaPlayer.OnErrorListener,
        AbsMediaPlayer.OnVideoSizeChangedListener, AbsMediaPlayer.OnProgressUpdateListener,
        AbsMediaPlayer.OnPreparedListener, AbsMediaPlayer.OnInfoListener {
    private static final String TAG = "VlcVideoView";
    
    /**
     * What-codes for public calls that handleMessage hands to the matching underscore-suffixed
     * worker on the player thread.
     */
    private static final int ACTION_START = 0x100;
    private static final int ACTION_SEEK = 0x101;
    private static final int ACTION_STOP = 0x102;
    private static final int ACTION_PAUSE = 0x103;
    private static final int ACTION_SET_URI = 0x104;
    private static final int ACTION_START_PLAYER = 0x105;
    /**
     * What-codes for player callbacks. They are re-posted so the handle methods run on the player
     * thread, in one queue with the action messages.
     */
    private static final int MSG_BUFFERING_UPDATE = 0x4001;
    private static final int MSG_COMPLETION = 0x4002;
    private static final int MSG_ERROR = 0x4003;
    private static final int MSG_INFO = 0x4004;
    private static final int MSG_PREPARED = 0x4005;
    private static final int MSG_PROGRESS_UPDATE = 0x4006;
    private static final int MSG_VIDEO_SIZE_CHANGED = 0x4007;

    /** 比例：无效 */
    public static final int SURFACE_NONE = 0;
    /** 比例：全屏 */
    public static final int SURFACE_FILL = 1;
    /** 比例：原始 */
    public static final int SURFACE_ORIG = 2;
    /** 比例：4:3 */
    public static final int SURFACE_4_3 = 3;
    /** 比例：16:9 */
    public static final int SURFACE_16_9 = 4;
    /** 比例：16:10 */
    public static final int SURFACE_16_10 = 5;
    /** 比例 ：最大值 */
    public static final int SURFACE_MAX = 6;

    /** 状态：错误 */
    public static final int STATE_ERROR = -1;
    /** 状态：空闲 */
    public static final int STATE_IDLE = 0;
    /** 状态：准备播放 */
    public static final int STATE_PREPARING = 1;
    /** 状态：准备工作就绪 */
    public static final int STATE_PREPARED = 2;
    /** 状态：播放中 */
    public static final int STATE_PLAYING = 3;
    /** 状态：暂停中 */
    public static final int STATE_PAUSED = 4;
    /** 状态：播放停止 */
    public static final int STATE_SUSPEND = 5;
    /** 状态：重新播放 */
    public static final int STATE_RESUME = 6;
    /** 状态：播放结束 */
    public static final int STATE_COMPLETE = 7;

    /**
     * Bound to the looper of the thread that builds the view, normally the UI thread. Runs
     * updateState, surface sizing, dialogs and URI switches that touch the view.
     */
    private Handler mMainHandler = new Handler();
    /** 播放器线程的handler */
    private Handler mHandler = new Handler(sRunner.getLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case ACTION_START:
                start_();
                break;
            case ACTION_SEEK:
                seek_(msg.arg1);
                break;
            case ACTION_STOP:
                // Resetting the count gives the next play a fresh set of reconnect attempts.
                initRetryTimes();
                stopPlayback_();
                break;
            case ACTION_PAUSE:
                pause_();
                break;
            case ACTION_SET_URI:
                setVideoURI_((String) msg.obj, msg.arg1);
                break;
            case ACTION_START_PLAYER:
                startPlayer_((String) msg.obj, msg.arg1);
                break;
            case MSG_BUFFERING_UPDATE:
                handleBufferingUpdate((AbsMediaPlayer) msg.obj, msg.arg1);
                break;
            case MSG_COMPLETION:
                handleCompletion((AbsMediaPlayer) msg.obj);
                break;
            case MSG_ERROR:
                handleError((AbsMediaPlayer) msg.obj, msg.arg1, msg.arg2);
                break;
            case MSG_INFO:
                handleInfo((AbsMediaPlayer) msg.obj, msg.arg1, msg.arg2);
                break;
            case MSG_PREPARED:
                handlePrepared((AbsMediaPlayer) msg.obj);
                break;
            case MSG_PROGRESS_UPDATE:
                handleProgressUpdate((AbsMediaPlayer) msg.obj, msg.arg1, msg.arg2);
                break;
            case MSG_VIDEO_SIZE_CHANGED:
                handleVideoSizeChanged((AbsMediaPlayer) msg.obj);
                break;
            default:
                break;
            }
        }
    };
    /**
     * Static, and started in the static block, so its looper runs before any instance initializer
     * builds mHandler. All VlcVideoView instances share this single thread, so their work is
     * serialized together.
     */
    private static HandlerThread sRunner = new HandlerThread("VideoView");
    static {
        sRunner.start();
    }

    /**
     * mCurrStateLock guards mCurrState, which the player thread writes and callers on other
     * threads read. mPauseSeekLock keeps mCanPause and mCanSeek changing as a pair.
     */
    private Object mCurrStateLock = new Object();
    private Object mPauseSeekLock = new Object();

    private AbsMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener = null;
    private AbsMediaPlayer.OnPreparedListener mOnPreparedListener = null;
    private AbsMediaPlayer.OnErrorListener mOnErrorListener = null;
    private AbsMediaPlayer.OnInfoListener mOnInfoListener = null;
    private AbsMediaPlayer.OnCompletionListener mOnCompletionListener = null;
    private AbsMediaPlayer.OnProgressUpdateListener mOnProgressUpdateListener = null;

    /**
     * Created in startPlayer_ and released and nulled in stopPlayback_, both on the player thread.
     * Readers on other threads copy it into a local first.
     */
    private AbsMediaPlayer mPlayer = null;
    private PlayerController mPlayerController = null;

    /**
     * Screen size read once at construction. changeRatio uses it as the area the video is fitted
     * into.
     */
    private int mDisplayWidth = 0;
    private int mDisplayHeight = 0;
    private AlertDialog mAlert = null;
    private SurfaceHolder mSurfaceHolder = null;

    /**
     * The last requested source and start offset. They are kept for surfaceCreated, reconnects,
     * restart on completion and the decoder switch, and stopPlayback clears mUri.
     */
    private String mUri = null;
    private int mOffset = 0;
    private List<String> mBackUp;
    /**
     * Written only through setCurrState. Values are the STATE_ constants above.
     */
    private int mCurrState = STATE_IDLE;
    /**
     * The mode that the next changeRatio call applies. Each call then advances it to the following
     * mode.
     */
    private int mRatio = SURFACE_4_3;
    private int mBuffPercentage = 0;
    private int mDuration = 0;
    /**
     * Cached position in milliseconds. Before prepare it also holds the point that handlePrepared
     * seeks to.
     */
    private int mPosition = 0;
    private boolean mCanPause;
    private boolean mCanSeek;
    /**
     * For live TV, the default decoder is never used, there is no seek after prepare, error code
     * 12 triggers a reconnect, and no decoder switch is tried.
     */
    private boolean mIsLiveTV = false;
    /**
     * Starts true and is set false only by switchToSoftDecoder. After one switch, every later file
     * in this view uses the other decoder.
     */
    private boolean mIsDefDecoder = true;

    /**
     * Registered in initView. It tracks whether a surface exists, and setVideoURI checks that
     * before queueing playback.
     */
    private SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
        /**
         * 显示状态发生变化
         */
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            LogUtil.i(TAG, "surface change, holder: " + holder + " W:" + w
                    + " H:" + h + " format:" + format);
        }

        /**
         * 显示对象发生创建
         */
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            LogUtil.i(TAG, "surface create, holder: " + holder);
            mSurfaceHolder = holder;
            // A URI set before the surface existed starts now.
            if (mUri != null && mPlayer == null) {
                setVideoURI(mUri, mOffset, null, false);
            }
        }

        /**
         * 显示对象发生消亡
         */
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            LogUtil.i(TAG, "surface destroy, holder: " + holder);
            // From now on, setVideoURI only stores the URI until the next surfaceCreated.
            mSurfaceHolder = null;
        }
    };
    
    /** 是否充许显示出错对话框 */
    private boolean allowShowError = true;
    /** 重连次数 */
    private int mRetryTimes = 0;
    
    /**
     * 视频视图初始化
     * 
     * @param context 界面环境
     */
    public VlcVideoView(Context context) {
        super(context);
        initEnv(context);
        initView(context);
    }

    /**
     * 视频视图初始化
     * 
     * @param context 界面环境
     * @param attrs 属性
     */
    public VlcVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initEnv(context);
        initView(context);
    }

    /**
     * 视频视图初始化
     * 
     * @param context 界面环境
     * @param attrs 属性
     * @param defStyle 风格
     */
    public VlcVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initEnv(context);
        initView(context);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returns false so the touch is not consumed and still reaches the view's parents and
        // click handling.
        if (mPlayerController != null && isPlaying()) {
            toggleMediaControlsVisiblity();
        }
        return false;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        if (mPlayerController != null && isPlaying()) {
            toggleMediaControlsVisiblity();
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Without a controller, keys get the default handling. With one, back, volume, menu and
        // call keys skip the media logic and go straight to super.
        boolean ret = true;
        if (mPlayerController == null) {
            ret = super.onKeyDown(keyCode, event);
        } else {
            boolean isKeyCodeSupported = keyCode != KeyEvent.KEYCODE_BACK
                    && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN
                    && keyCode != KeyEvent.KEYCODE_VOLUME_UP
                    && keyCode != KeyEvent.KEYCODE_MENU
                    && keyCode != KeyEvent.KEYCODE_CALL
                    && keyCode != KeyEvent.KEYCODE_ENDCALL;

            if (isKeyCodeSupported) {
                // The play/pause keys toggle playback and return true without calling super, so no
                // other handler sees them.
                if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
                        || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                    if (isPlaying()) {
                        pause();
                    } else {
                        start();
                    }
                    return ret;
                } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP && isPlaying()) {
                    pause();
                } else {
                    toggleMediaControlsVisiblity();
                }
            }
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 初始化运行环境
     */
    private void initEnv(Context context) {
        // The size of the default display at construction time. A later rotation does not update
        // these fields.
        Display dpy = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        mDisplayWidth = dpy.getWidth();
        mDisplayHeight = dpy.getHeight();
    }

    /**
     * 初始化界面
     */
    private void initView(Context context) {
        // setVideoURI switches this to SURFACE_TYPE_NORMAL when a URI will not use the default
        // decoder.
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        getHolder().addCallback(mSHCallback);
        setClickable(true);
    }

    /**
     * 指定视频信息更新回调
     * 
     * @param l
     */
    public void setOnProgressUpdateListener(AbsMediaPlayer.OnProgressUpdateListener l) {
        mOnProgressUpdateListener = l;
    }

    /**
     * 指定缓冲更新回调函数
     * 
     * @param l
     */
    public void setOnBufferingUpdateListener(AbsMediaPlayer.OnBufferingUpdateListener l) {
        mOnBufferingUpdateListener = l;
    }

    /**
     * 指定数据准备好时的回调
     * 
     * @param l
     */
    public void setOnPreparedListener(AbsMediaPlayer.OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    /**
     * 指定出错时的回调
     * 
     * @param l
     */
    public void setOnErrorListener(AbsMediaPlayer.OnErrorListener l) {
        mOnErrorListener = l;
    }

    /**
     * 指定其它信息时的回调
     * 
     * @param l
     *            回调函数
     */
    public void setOnInfoListener(AbsMediaPlayer.OnInfoListener l) {
        mOnInfoListener = l;
    }

    /**
     * 指定数据处理完成时的回调
     * 
     * @param l
     */
    public void setOnCompletionListener(AbsMediaPlayer.OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    /**
     * 设置播放控制对象
     * 
     * @param controller
     *            播放控制对象
     */
    public void setPlayerController(PlayerController controller) {
        mPlayerController = controller;
    }

    /**
     * 清理资源
     */
    public void clear() {
        hideErrorDialog();
        stopPlayback();
    }

    /**
     * Passing a null backup list through the public overload clears any backup list kept from an
     * earlier play.
     */
    public void setVideoURI(String uri) {
        setVideoURI(uri, 0, null);
    }
    
    /**
     * 以指定点开始播放
     * @param uri 视频uri
     * @param offset 开始的播放点
     */
    public void setVideoURI(String uri, int offset){
        setVideoURI(uri, offset, null, true);
    }
    
    public void setVideoURI(String uri, int offset, List<String> backup) {
        setVideoURI(uri, offset, backup, true);
    }

    /**
     * clearBackup is false only for internal restarts (surfaceCreated and a backup switch), which
     * must keep the remaining backup list.
     */
    private void setVideoURI(String uri, int offset, List<String> backup, boolean clearBackup) {
        mUri = uri;
        mOffset = offset;
        if (clearBackup) {
            // A copy: reconnect takes entries off it, and the caller's list stays whole for the
            // next play.
            mBackUp = backup == null ? null : new ArrayList<String>(backup);
        }

        // If the surface does not exist yet, the URI and offset are only stored, and
        // surfaceCreated starts them.
        if (mSurfaceHolder != null && mUri != null) {
            // The surface type is switched only toward NORMAL. A later URI for the default decoder
            // leaves it that way.
            if(!isDefaultDecoder(uri)){
                getHolder().setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
            }
            LogUtil.i(TAG, "============= set video uri: " + uri);
            // Clearing both queues cancels any pending state posts, dialogs, decoder switches and
            // a previous ACTION_SET_URI. Calls that come within 200 ms of each other therefore end
            // with only the last URI loaded.
            mMainHandler.removeCallbacksAndMessages(null);
            mHandler.removeCallbacksAndMessages(null);
            // Together with START_PLAYER_DALAYEDTIME, a new source reaches startPlayer_ at least
            // 700 ms after this call.
            mHandler.sendMessageDelayed(mHandler.obtainMessage(ACTION_SET_URI, offset, 0, uri), 200);
        }
    }

    public void setLiveTVFlag(boolean isLiveTV) {
        mIsLiveTV = isLiveTV;
    }

    /**
     * 停止视频文件播放
     */
    public void stopPlayback() {
        // Clearing mUri stops surfaceCreated and pending reconnects from restarting playback.
        // Dropping the player-thread queue cancels a load that has not started yet.
        mUri = null;
        mBackUp = null;
        LogUtil.i(TAG, "============= stop play back.");
        mHandler.removeCallbacksAndMessages(null);
        mHandler.sendEmptyMessageDelayed(ACTION_STOP, 0);
    }

    /**
     * 开始视频播放
     */
    @Override
    public void start() {
        // Queued like pause and seekTo. On the player thread it acts only if the view is in a
        // playback state then, and otherwise it is dropped with no error.
        mHandler.sendEmptyMessageDelayed(ACTION_START, 0);
    }

    /**
     * 暂停视频播放
     */
    @Override
    public void pause() {
        mHandler.sendEmptyMessageDelayed(ACTION_PAUSE, 0);
    }

    /**
     * 拖动到合适的播放位置
     */
    @Override
    public void seekTo(int msec) {
        // msec travels in arg1 and is passed to the player unchanged.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(ACTION_SEEK, msec, 0), 0);
    }

    /**
     * 获取视频时长
     * 
     * @return 视频的长度
     */
    @Override
    public int getDuration() {
        // 0 until handlePrepared or a progress update sets it, and reset to 0 by every stop.
        return mDuration;
    }
    
    /**
     * 获取播放进度
     * @return 播放进度（单位：毫秒）
     */
    @Override
    public int getCurrentPosition() {
        // While in a playback state the live position is read and cached. Otherwise the last
        // cached value is returned (0 after a stop).
        // The player thread may release and null mPlayer at any time, so it is read once.
        AbsMediaPlayer player = mPlayer;
        if (player != null && isInPlaybackState()) {
            mPosition = player.getCurrentPosition();
        }
        return mPosition;
    }

    /**
     * 视频是否在播放中
     * 
     * @return 播放状态真值
     */
    @Override
    public boolean isPlaying() {
        AbsMediaPlayer player = mPlayer;
        // False while idle, preparing or in error, even if a player object exists.
        return player != null && isInPlaybackState() && player.isPlaying();
    }

    public boolean isPaused() {
        return getCurrState() == VlcVideoView.STATE_PAUSED;
    }
    
    /**
     * 获取视频缓冲百分比
     * 
     * @return 缓冲百分比
     */
    @Override
    public int getBufferPercentage() {
        return mBuffPercentage;
    }

    /**
     * MediaPlayerControl asks this since API 18; the players expose no audio session (0: none).
     */
    @Override
    public int getAudioSessionId() {
        return 0;
    }

    /**
     * 是否充许暂停
     * 
     * @return 暂停允许标记值
     */
    @Override
    public boolean canPause() {
        // Both flags are false after a stop and become true on prepare or on info code 801.
        synchronized (mPauseSeekLock) {
            return mCanPause;
        }
    }

    /**
     * 是否充许往回播放
     * 
     * @return
     */
    @Override
    public boolean canSeekBackward() {
        synchronized (mPauseSeekLock) {
            return mCanSeek;
        }
    }

    /**
     * 是否充许往前播放
     * 
     * @return
     */
    @Override
    public boolean canSeekForward() {
        synchronized (mPauseSeekLock) {
            return mCanSeek;
        }
    }

    @Override
    public void onBufferingUpdate(AbsMediaPlayer mp, int percent) {
        Message msg = Message.obtain();
        msg.obj = mp;
        msg.what = MSG_BUFFERING_UPDATE;
        msg.arg1 = percent;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onCompletion(AbsMediaPlayer mp) {
        Message msg = Message.obtain();
        msg.obj = mp;
        msg.what = MSG_COMPLETION;
        mHandler.sendMessage(msg);
    }

    @Override
    public boolean onError(AbsMediaPlayer mp, int what, int extra) {
        Message msg = Message.obtain();
        msg.obj = mp;
        msg.what = MSG_ERROR;
        msg.arg1 = what;
        msg.arg2 = extra;
        mHandler.sendMessage(msg);
        // Returning true tells the player the error was taken over here. The actual handling
        // happens later on the player thread.
        return true;
    }

    @Override
    public boolean onInfo(AbsMediaPlayer mp, int what, int extra) {
        Message msg = Message.obtain();
        msg.obj = mp;
        msg.what = MSG_INFO;
        msg.arg1 = what;
        msg.arg2 = extra;
        mHandler.sendMessage(msg);
        return true;
    }

    @Override
    public void onPrepared(AbsMediaPlayer mp) {
        Message msg = Message.obtain();
        msg.obj = mp;
        msg.what = MSG_PREPARED;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onProgressUpdate(AbsMediaPlayer mp, int time, int length) {
        Message msg = Message.obtain();
        msg.obj = mp;
        msg.what = MSG_PROGRESS_UPDATE;
        msg.arg1 = time;
        msg.arg2 = length;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onVideoSizeChangedListener(AbsMediaPlayer mp, int width, int height) {
        Message msg = Message.obtain();
        msg.obj = mp;
        msg.what = MSG_VIDEO_SIZE_CHANGED;
        msg.arg1 = width;
        msg.arg2 = height;
        mHandler.sendMessage(msg);
    }

    private void attachPlayerController() {
        // Runs on the player thread after prepare, so the controller receives this view only once
        // a player is ready.
        mPlayerController.setVideoView(this);
        mPlayerController.startPlay();
    }

    /**
     * 切换媒体控制条的可视状态
     */
    private void toggleMediaControlsVisiblity() {
    }

    private void setVideoURI_(String uri, int offset) {
        // Releases any current player before the new one is scheduled.
        stopPlayback_();
        // Removing a pending start first means only the newest URI is started when restarts come
        // close together.
        mHandler.removeMessages(ACTION_START_PLAYER);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(ACTION_START_PLAYER, offset, 0, uri),
                START_PLAYER_DALAYEDTIME);
    }
    
    /**
     * 启动播放器前的延时（毫秒）
     */
    private static final int START_PLAYER_DALAYEDTIME = 500;
    private void stopPlayback_() {
        // Dropping pending main-thread posts cancels state updates and dialogs meant for the
        // player being released.
        mMainHandler.removeCallbacksAndMessages(null);
        if (null != mPlayer) {
            mPlayer.setDisplay(null);
            mPlayer.release();
            mPlayer = null;
        }
        mDuration = 0;
        mPosition = 0;
        setPauseSeekState(false, false);
        setCurrState(STATE_IDLE);
    }

    /**
     * 开始视频播放
     */
    private void start_() {
        // The player thread does the state check at handling time. A start queued before prepare
        // is therefore dropped instead of waiting until prepare finishes.
        if (isInPlaybackState()) {
            mPlayer.start();
            setCurrState(STATE_PLAYING);
        }
    }

    /**
     * 暂停视频播放
     */
    private void pause_() {
        // Only a player that is actually playing is paused, so a pause request while paused or
        // completed leaves the state unchanged.
        if (isInPlaybackState() && mPlayer.isPlaying()) {
            mPlayer.pause();
            setCurrState(STATE_PAUSED);
        }
    }

    /**
     * 拖动到合适的播放位置
     */
    private void seek_(int msec) {
        if (isInPlaybackState()) {
            mPlayer.seekTo(msec);

        }
    }

    /**
     * 初始化视频播放器
     */
    private void startPlayer_(String uri, int offset) {
        try {
            setCurrState(STATE_PREPARING);
            
            // The decoder is chosen per URI. For example, a URI starting with "http" never uses
            // the default decoder.
            boolean isDefaultDecoder = isDefaultDecoder(uri);
            if(isDefaultDecoder){
                // With the default decoder, handlePrepared seeks to this offset. For the other
                // decoder the offset goes only through setDataSource.
                mPosition = offset;
            }
            mPlayer = AbsMediaPlayer.getMediaPlayer(isDefaultDecoder);
            mPlayer.setOnPreparedListener(this);
            mPlayer.setOnErrorListener(this);
            mPlayer.setOnInfoListener(this);
            mPlayer.setOnCompletionListener(this);
            mPlayer.setOnVideoSizeChangedListener(this);
            mPlayer.setOnBufferingUpdateListener(this);
            mPlayer.setOnProgressUpdateListener(this);
            mPlayer.setDataSource(uri, offset);
            mPlayer.setDisplay(getHolder());
            // Preparing finishes asynchronously, and onPrepared later moves the state to
            // STATE_PREPARED. Nothing starts playback here.
            mPlayer.prepareAsync();
            return;
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (SecurityException ex) {
            ex.printStackTrace();
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
        // Reached only after one of the caught exceptions. MEDIA_ERROR_UNKNOWN is not the reconnect
        // code, so only the soft decoder switch can recover.
        handleError(mPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
    }

    public int getCurrState() {
        synchronized (mCurrStateLock) {
            return mCurrState;
        }
    }

    private void setCurrState(int state) {
        synchronized (mCurrStateLock) {
            mCurrState = state;
        }
        final int delaytime = 0;
        // The state field is updated at once on the calling thread, while the UI reaction in
        // updateState runs on the main thread.
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateState(state);
            }
        }, delaytime);
    }

    public boolean isInPlaybackState() {
        // True for PREPARED, PLAYING, PAUSED, SUSPEND, RESUME and COMPLETE when a player exists.
        return (mPlayer != null && mCurrState != STATE_ERROR && mCurrState != STATE_IDLE && mCurrState != STATE_PREPARING);
    }

    public int changeRatio() {
        // Returns the string resource naming the mode just applied, or -1 when nothing named was
        // applied.
        int ret = -1;
        AbsMediaPlayer player = mPlayer;
        if (player != null && isInPlaybackState()) {
            int width = player.getVideoWidth();
            int height = player.getVideoHeight();
            
            LogUtil.d(TAG, "====================  changeSurfaceSize: ar=" + mRatio
                    + " " + width + "x" + height);

            if (width > 0 && height > 0) {
                int fw;
                int fh;
                int aw = -1;
                int ah = -1;

                // The fit area is always taken in landscape. For example, a 1080x1920 display
                // gives fw 1920 and fh 1080.
                if (mDisplayWidth > mDisplayHeight) {
                    fw = mDisplayWidth;
                    fh = mDisplayHeight;
                } else {
                    fw = mDisplayHeight;
                    fh = mDisplayWidth;
                }
                // The modes cycle NONE→4:3, 4:3→16:9, 16:9→16:10, 16:10→original, original→4:3.
                // The first call applies 4:3, because mRatio starts there.
                switch (mRatio) {
                /** 默认：按屏幕比例 */
                case SURFACE_NONE: {
                    aw = mDisplayWidth;
                    ah = mDisplayHeight;
                    mRatio = SURFACE_4_3;
                    ret = R.string.ratio_default;
                    break;
                }
                /** 全屏 */
                case SURFACE_FILL: {
                    // aw and ah stay -1, so the full landscape area is applied, mRatio is
                    // unchanged and -1 is returned.
                    break;
                }
                /** 原始 */
                case SURFACE_ORIG: {
                    // For original, the video's own aspect is used, and the video is still scaled
                    // to fill the area.
                    aw = width;
                    ah = height;
                    mRatio = SURFACE_4_3;
                    ret = R.string.ratio_orig;
                    break;
                }
                /** 4:3 */
                case SURFACE_4_3: {
                    aw = 4;
                    ah = 3;
                    mRatio = SURFACE_16_9;
                    ret = R.string.ratio_4_3;
                    break;
                }
                /** 16:9 */
                case SURFACE_16_9: {
                    aw = 16;
                    ah = 9;
                    mRatio = SURFACE_16_10;
                    ret = R.string.ratio_16_9;
                    break;
                }
                /** 16 : 10 */
                case SURFACE_16_10: {
                    aw = 16;
                    ah = 10;
                    mRatio = SURFACE_ORIG;
                    ret = R.string.ratio_16_10;
                    break;
                }
                default: {
                    // For SURFACE_MAX or any other value, the method returns -1 and leaves the
                    // layout untouched.
                    return ret;
                }
                }
                // The size is shrunk on whichever side is too long. For example, 1920x1080 with
                // 4:3 gives 1.78 > 1.33, so fw = 1080*4/3 = 1440. With 16:10 it gives fw =
                // 1080*16/10 = 1728.
                if (aw > 0 && ah > 0) {
                    double dw = (double) fw / fh;
                    double ar = (double) aw / ah;
                    if (dw > ar) {
                        fw = fh * aw / ah;
                    } else {
                        fh = fw * ah / aw;
                    }
                }

                LogUtil.d(TAG, "====================  changeSurfaceParams: " + fw + "x" + fh);

                // Assumes the view already has layout params, meaning it is attached to a parent.
                ViewGroup.LayoutParams lp = getLayoutParams();
                lp.width = fw;
                lp.height = fh;
                setLayoutParams(lp);
                invalidate();
            }
        }
        return ret;
    }

    private void updateState(int state) {
        // Without a window token the view is not attached, so dialog work is skipped. The state
        // itself is already stored by then.
        if (getWindowToken() == null) {
            LogUtil.w(TAG, "Is your activity visibled ?");
            return;
        }

        // Only IDLE, PREPARING and COMPLETE hide the error dialog. Every other state needs nothing
        // on the UI thread.
        switch (state) {
        case STATE_IDLE: {
            hideErrorDialog();
            break;
        }
        case STATE_PREPARING: {
            hideErrorDialog();
            break;
        }
        case STATE_PREPARED: {
            break;
        }
        case STATE_PLAYING: {
            break;
        }
        case STATE_COMPLETE: {
            hideErrorDialog();
            break;
        }
        case STATE_RESUME: {
            break;
        }
        case STATE_SUSPEND: {
            break;
        }
        case STATE_PAUSED: {
            break;
        }
        default: {
            break;
        }
        }
    }
    
    private void handleBufferingUpdate(AbsMediaPlayer mp, int percent) {
        // A match on mPlayer filters out late callbacks from a player that was released after the
        // message was queued. The same check appears in every handle method.
        if (mp.equals(mPlayer)) {
            mBuffPercentage = percent;
            if (null != mOnBufferingUpdateListener) {
                mOnBufferingUpdateListener.onBufferingUpdate(mp, percent);
            }
            if (null != mPlayerController) {
                mPlayerController.updateBuffer(mBuffPercentage);
            }
        }
    }

    private void handleCompletion(AbsMediaPlayer mp) {
        LogUtil.d(TAG, "player completion: " + mp);
        if (mp.equals(mPlayer)) {
            setCurrState(STATE_COMPLETE);
            // Passes 12 as if it were an error. For live TV, a finished stream therefore
            // reconnects instead of completing.
            if(!reconnect(12)){
                if (null != mOnCompletionListener) {
                    mOnCompletionListener.onCompletion(mp);
                }
                if (null != mPlayerController) {
                    mPlayerController.onCompletion();
                    // With a controller attached, the same URI is restarted from position 0 after
                    // completion.
                    setVideoURI_(mUri, 0);
                }
            }
        }
    }

    private void handlePrepared(AbsMediaPlayer mp) {
        LogUtil.d(TAG, "player prepared: " + mp);
        if (mp.equals(mPlayer)) {
            //如果数据准备完成则不再进行重试了
            mRetryTimes = 0;
            // The state becomes PREPARED, not PLAYING. Playback starts only when start is called,
            // for example by the controller.
            setCurrState(STATE_PREPARED);
            setPauseSeekState(true, true);
            mDuration = mp.getDuration();
            if (!mIsLiveTV) {
                // A position above 0 is either the start offset or the point kept for a decoder
                // switch, and playback resumes there.
                if (mPosition > 0) {
                    mp.seekTo(mPosition);
                }else{
                    mPosition = mp.getCurrentPosition();
                }
            }

            if (null != mOnPreparedListener) {
                mOnPreparedListener.onPrepared(mp);
            }

            if (null != mPlayerController) {
                attachPlayerController();
            }
        }
    }

    private void handleVideoSizeChanged(AbsMediaPlayer mp) {
        if (mp.equals(mPlayer)) {
            final int width = mp.getVideoWidth();
            final int height = mp.getVideoHeight();
            LogUtil.v(TAG, "video size change: " + mp + width + " " + height);
            final int delaytime = 0;
            // The size is read on the player thread, but the surface is resized on the UI thread.
            // A 0 in either dimension leaves the surface size unchanged.
            mMainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (width != 0 && height != 0) {
                        getHolder().setFixedSize(width, height);
                    }
                }
            }, delaytime);

        }
    }

    private void handleProgressUpdate(AbsMediaPlayer mp, int position, int duration) {
        if (mp.equals(mPlayer)) {
            // Negative values leave the cache unchanged. The listener still receives the raw
            // values, and the controller receives the cached position.
            if (position >= 0) {
                mPosition = position;
            }
            if (duration >= 0) {
                mDuration = duration;
            }
            if (null != mOnProgressUpdateListener) {
                mOnProgressUpdateListener.onProgressUpdate(mp, position, duration);
            }
            if (null != mPlayerController) {
                mPlayerController.update(mPosition);
            }
        }
    }

    private void handleError(AbsMediaPlayer mp, int what, int extra) {
        LogUtil.d(TAG, "player error: " + mp + " " + what + " " + extra);
        if (mp.equals(mPlayer)) {
            setCurrState(STATE_ERROR);

            // The decoder switch is tried only when no reconnect was started. The dialog and
            // listener are reached only if both decline.
            if(!reconnect(what) && !switchToSoftDecoder()){
                
                final int delaytime = 0;
                mMainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showErrorDialog();
                    }
                }, delaytime);
                if (null != mOnErrorListener) {
                    mOnErrorListener.onError(mPlayer, what, extra);
                }
            }
        }
    }

    private void handleInfo(AbsMediaPlayer mp, int what, int extra) {
        if (mp.equals(mPlayer)) {
            // Info code 801 turns both the pause and seek flags on.
            if (what == 801) {
                setPauseSeekState(true, true);
            }
            if (null != mOnInfoListener) {
                mOnInfoListener.onInfo(mp, what, extra);
            }
        }
    }

    private void hideErrorDialog() {
        if (null != mAlert) {
            mAlert.dismiss();
            mAlert = null;
        }
    }

    private void showErrorDialog() {
        // Only one dialog is shown at a time. allowShowError blocks new dialogs but does not close
        // one already shown.
        if (null == mAlert && allowShowError) {
            mAlert = new AlertDialog.Builder(getContext())
                    .setTitle(R.string.player_error_title)
                    .setMessage(R.string.player_error_msg)
                    .setPositiveButton(R.string.player_error_btn,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    hideErrorDialog();
                                }
                            }).setCancelable(false).show();
        }
    }

    private void setPauseSeekState(boolean canPause, boolean canSeek) {
        synchronized (mPauseSeekLock) {
            mCanPause = canPause;
            mCanSeek = canSeek;
        }
    }

    public void changeScreen(int w, int h) {
        getHolder().setFixedSize(w, h);
    }

    /**
     * 获取码率
     * 
     * @return
     */
    public int getBitrate() {
        // Delegates to the current player, which exists only from startPlayer_ until the next
        // stop.
        return mPlayer.getBitrate();
    }
    
    public void allowShowError(boolean flag){
        allowShowError = flag;
    }
    
    public boolean allowShowPlayController(){
        // Unlike isInPlaybackState, this ignores mPlayer and is also true in STATE_ERROR.
        return mCurrState != STATE_IDLE && mCurrState != STATE_PREPARING;
    }
    
    private void initRetryTimes(){
        mRetryTimes = 0;
    }
    
    private boolean reconnect(int what){
        boolean ret = true;
        // Only live TV with code 12 reconnects. For anything else this returns false, and the
        // caller moves on to the decoder switch.
        boolean reconnect = (what == 12 && mIsLiveTV);
        if(ret = reconnect){
            // The counter runs 1, 2, 3 with a restart from 0 each time, and the fourth failure
            // moves to a backup. handlePrepared resets it, so only failures in a row count.
            if(++mRetryTimes < 4){
                String retryUri = mUri;
                // A reconnect is skipped while a source change is already queued. This still
                // returns true, so no error is shown.
                if(!mHandler.hasMessages(ACTION_SET_URI) && retryUri != null){
                    LogUtil.d(TAG, "player reconnect, uri:" + retryUri);
                    setVideoURI_(retryUri, 0);
                }
            }else{
                // Resetting here gives each backup URI its own three retries.
                mRetryTimes = 0;
                final List<String> backUp = mBackUp;
                if (backUp != null && !backUp.isEmpty()) {
                    // Removes the head of the view's copy, so each backup is tried once per play.
                    final String backUpUri = backUp.remove(0);
                    LogUtil.d(TAG, "player back up, uri:" + backUpUri);

                    final int delaytime = 0;
                    mMainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // clearBackup false keeps the rest of the list for later failures.
                            // Running on the main thread matches the other setVideoURI callers.
                            setVideoURI(backUpUri, 0, null, false);
                        }
                    }, delaytime);
                }else{
                    ret = false;
                }
            }
        }
        return ret;
    }
    
    /**
     * 是否采用系统默认解码器
     * @param uri
     * @return
     */
    private boolean isDefaultDecoder(String uri){
        // Live TV and URIs starting with "http" (which includes "https") always use the other
        // decoder. Everything else follows mIsDefDecoder.
        return (!mIsLiveTV && !uri.startsWith("http")) ? mIsDefDecoder : false;
    }
    
    /**
     * 切换使用软解
     * @return
     */
    private boolean switchToSoftDecoder(){
        boolean ret = false;
        // Returns false for live TV or once a switch has already happened. A view therefore
        // switches decoders at most once.
        if(!mIsLiveTV && mIsDefDecoder){
            // Cleared before the restart, so the restarted URI no longer picks the default
            // decoder.
            mIsDefDecoder = false;
            
            final int delaytime = 0;
            mMainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d(TAG, "player switchToSoftDecoder, uri:" + mUri);
                    // Starts at mPosition, the offset the default decoder kept (or the point it
                    // reached). If mUri was cleared in the meantime, nothing is queued.
                    setVideoURI(mUri, mPosition);
                }
            }, delaytime);
            
            ret = true;
        }
        
        return ret;
    }
}
