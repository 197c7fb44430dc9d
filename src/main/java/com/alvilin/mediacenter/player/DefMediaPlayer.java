/*
 * Wraps android.media.MediaPlayer behind AbsMediaPlayer and adds two things: a prepared flag that
 * guards the position, duration and playing queries, and a Handler loop that reports the position
 * every 500 ms while playing. start posts the loop; pause, completion, error and release remove
 * it. setDataSource only records whether the source opened, so prepareAsync can turn a bad source
 * into an error callback instead of an exception.
 */
package com.alvilin.mediacenter.player;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.alvilin.mediacenter.utils.LogUtil;

import java.io.File;

/**
 * The default decoder: android.media.MediaPlayer. Its callbacks go to the AbsMediaPlayer
 * listeners; while playing, progress is reported every PROGRESS_INTERVAL ms. A source that
 * fails to open is reported through the error listener when prepared (MEDIA_ERROR_UNKNOWN).
 */
public class DefMediaPlayer extends AbsMediaPlayer {
    private static final String TAG = "DefMediaPlayer";
    private static final int PROGRESS_INTERVAL = 500;

    private final MediaPlayer mPlayer = new MediaPlayer();
    /**
     * Progress runs on the looper of the thread that builds the player, or on the main looper when
     * that thread has none.
     */
    private final Handler mHandler = new Handler(
            Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private String mPath;
    private boolean mSourceSet;
    /**
     * volatile, so a getter on another thread sees the value set by the prepared callback or by
     * release.
     */
    private volatile boolean mPrepared;

    private final Runnable mProgress = new Runnable() {
        @Override
        public void run() {
            // The loop ends by itself once playback stops, since it reposts only while prepared
            // and playing.
            if (mPrepared && mPlayer.isPlaying()) {
                if (mOnProgressUpdateListener != null) {
                    mOnProgressUpdateListener.onProgressUpdate(DefMediaPlayer.this,
                            mPlayer.getCurrentPosition(), mPlayer.getDuration());
                }
                mHandler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    /** A new player each time: the caller releases it after use. */
    public static DefMediaPlayer getInstance() {
        return new DefMediaPlayer();
    }

    /**
     * Each MediaPlayer callback is forwarded with this wrapper as the source. A listener not yet
     * set is skipped at call time, so listeners may be set before or after construction.
     */
    public DefMediaPlayer() {
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                mPrepared = true;
                if (mOnPreparedListener != null) mOnPreparedListener.onPrepared(DefMediaPlayer.this);
            }
        });
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                mHandler.removeCallbacks(mProgress);
                if (mOnCompletionListener != null) mOnCompletionListener.onCompletion(DefMediaPlayer.this);
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mHandler.removeCallbacks(mProgress);
                // With no listener, or one that returns false, MediaPlayer treats the error as
                // unhandled and then calls the completion callback.
                return mOnErrorListener != null && mOnErrorListener.onError(DefMediaPlayer.this, what, extra);
            }
        });
        mPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return mOnInfoListener != null && mOnInfoListener.onInfo(DefMediaPlayer.this, what, extra);
            }
        });
        mPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (mOnBufferingUpdateListener != null) {
                    mOnBufferingUpdateListener.onBufferingUpdate(DefMediaPlayer.this, percent);
                }
            }
        });
        mPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                if (mOnVideoSizeChangedListener != null) {
                    mOnVideoSizeChangedListener.onVideoSizeChangedListener(DefMediaPlayer.this, width, height);
                }
            }
        });
    }

    /** A file path or URI; a source that can't be opened leaves the player unprepared. */
    public void setDataSource(String path) {
        mPath = path;
        try {
            mPlayer.setDataSource(path);
            // Set only after setDataSource succeeds; prepare and prepareAsync check it so an
            // unopened player is never prepared.
            mSourceSet = true;
        } catch (Exception e) {
            LogUtil.w(TAG, "can't open " + path + ": " + e);
        }
    }

    /** The offset is applied by VlcVideoView, which seeks there once prepared. */
    @Override
    public void setDataSource(String uri, int offset) {
        setDataSource(uri);
    }

    /** Synchronous prepare, for reading the duration; a failure leaves getDuration at -1. */
    public void prepare() {
        // Without an opened source this returns at once and mPrepared stays false, so getDuration
        // keeps returning -1.
        if (!mSourceSet) return;
        try {
            mPlayer.prepare();
            mPrepared = true;
        } catch (Exception e) {
            LogUtil.w(TAG, "can't prepare " + mPath + ": " + e);
        }
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        mPlayer.setDisplay(holder);
    }

    @Override
    public void prepareAsync() {
        if (mSourceSet) {
            mPlayer.prepareAsync();
        } else if (mOnErrorListener != null) {
            // The error is reported synchronously on the caller's thread rather than by the
            // player, and no prepared callback follows.
            mOnErrorListener.onError(this, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    @Override
    public void start() {
        mPlayer.start();
        // Removing first keeps a single progress loop. Calling start twice would otherwise post
        // two chains, each reporting every 500 ms.
        mHandler.removeCallbacks(mProgress);
        mHandler.post(mProgress);
    }

    @Override
    public void pause() {
        mHandler.removeCallbacks(mProgress);
        mPlayer.pause();
    }

    @Override
    public void seekTo(int msec) {
        mPlayer.seekTo(msec);
    }

    @Override
    public int getCurrentPosition() {
        return mPrepared ? mPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        return mPrepared ? mPlayer.getDuration() : -1;
    }

    @Override
    public boolean isPlaying() {
        return mPrepared && mPlayer.isPlaying();
    }

    @Override
    public int getVideoWidth() {
        return mPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mPlayer.getVideoHeight();
    }

    /** A local file's average data rate: its size over its duration. */
    @Override
    public int getBitrate() {
        int duration = getDuration();
        File file = mPath == null ? null : new File(mPath);
        // file.length() is a long, so the product cannot overflow. For example, 10,485,760 bytes
        // over 100,000 ms gives 10,485,760,000 / 100,000 = 104,857 B/s, and / 1024 = 102 KB/s. A
        // URL or an unprepared player gives 0.
        return file != null && file.isFile() && duration > 0
                ? (int) (file.length() * 1000 / duration / 1024) : 0;
    }

    @Override
    public void release() {
        mHandler.removeCallbacks(mProgress);
        // Cleared before releasing so the guarded getters return 0, -1 and false rather than query
        // a released player.
        mPrepared = false;
        mPlayer.release();
    }
}
