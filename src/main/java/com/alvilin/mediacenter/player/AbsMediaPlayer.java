package com.alvilin.mediacenter.player;

import android.view.SurfaceHolder;

/**
 * A player behind VlcVideoView: the device's default decoder or the soft decoder. Times are in
 * milliseconds. Listeners may be called on any thread; VlcVideoView reposts them to its own.
 */
public abstract class AbsMediaPlayer {

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(AbsMediaPlayer mp, int percent);
    }

    public interface OnCompletionListener {
        void onCompletion(AbsMediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(AbsMediaPlayer mp, int what, int extra);
    }

    public interface OnInfoListener {
        boolean onInfo(AbsMediaPlayer mp, int what, int extra);
    }

    public interface OnPreparedListener {
        void onPrepared(AbsMediaPlayer mp);
    }

    /** Called while playing with the position and the duration (0 for a live stream). */
    public interface OnProgressUpdateListener {
        void onProgressUpdate(AbsMediaPlayer mp, int time, int length);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChangedListener(AbsMediaPlayer mp, int width, int height);
    }

    protected OnBufferingUpdateListener mOnBufferingUpdateListener;
    protected OnCompletionListener mOnCompletionListener;
    protected OnErrorListener mOnErrorListener;
    protected OnInfoListener mOnInfoListener;
    protected OnPreparedListener mOnPreparedListener;
    protected OnProgressUpdateListener mOnProgressUpdateListener;
    protected OnVideoSizeChangedListener mOnVideoSizeChangedListener;

    /**
     * true gives the device's default decoder (DefMediaPlayer), false the soft decoder (VLC).
     */
    public static AbsMediaPlayer getMediaPlayer(boolean defaultDecoder) {
        return defaultDecoder ? new DefMediaPlayer() : new VlcMediaPlayer();
    }

    /** offset: the position to start at, in ms (the soft decoder starts there itself). */
    public abstract void setDataSource(String uri, int offset);

    public abstract void setDisplay(SurfaceHolder holder);

    public abstract void prepareAsync();

    public abstract void start();

    public abstract void pause();

    public abstract void seekTo(int msec);

    public abstract int getCurrentPosition();

    public abstract int getDuration();

    public abstract boolean isPlaying();

    public abstract int getVideoWidth();

    public abstract int getVideoHeight();

    /** The rate the media data comes at, in KB/s. */
    public abstract int getBitrate();

    public abstract void release();

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) {
        mOnBufferingUpdateListener = l;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        mOnErrorListener = l;
    }

    public void setOnInfoListener(OnInfoListener l) {
        mOnInfoListener = l;
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnProgressUpdateListener(OnProgressUpdateListener l) {
        mOnProgressUpdateListener = l;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) {
        mOnVideoSizeChangedListener = l;
    }
}
