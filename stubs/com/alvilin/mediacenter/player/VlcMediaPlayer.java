/*
 * Stand-in for the VLC soft decoder (a native engine) behind AbsMediaPlayer.getMediaPlayer(false):
 * it decodes nothing. It opens the URI (http GET, or a file) and is prepared or fails with
 * ERROR_IO; then, as time passes, it reports buffering, progress and completion. The duration
 * and picture size come from an MP4/MOV header ('moov': 'mvhd', 'tkhd') when there is one;
 * otherwise the duration is 0 (a live stream) and the source is consumed at RATE bytes/s of play,
 * completing when its data ends.
 */
package com.alvilin.mediacenter.player;

import android.view.SurfaceHolder;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;

public class VlcMediaPlayer extends AbsMediaPlayer implements Runnable {
    /** The source can't be opened or breaks off (VlcVideoView reconnects a live stream on it). */
    public static final int ERROR_IO = 12;
    private static final int TICK = 500;
    private static final int PREBUFFER = 64 * 1024;
    private static final int RATE = 128 * 1024;
    private static final int MOOV = 0x6d6f6f76, MVHD = 0x6d766864, TKHD = 0x746b6864;

    private String mUri;
    private volatile int mPosition, mDuration, mWidth, mHeight, mRate;
    private volatile boolean mPlaying, mReleased;
    private InputStream mIn;
    private final byte[] mBuf = new byte[16 * 1024];
    private long mRead, mPlayed;
    private Thread mThread;

    @Override
    public void setDataSource(String uri, int offset) {
        mUri = uri;
        mPosition = Math.max(offset, 0);
    }

    /** Nothing is drawn. */
    @Override
    public void setDisplay(SurfaceHolder holder) {
    }

    @Override
    public void prepareAsync() {
        mThread = new Thread(this, "VlcMediaPlayer");
        mThread.start();
    }

    @Override
    public void run() {
        byte[] head = new byte[PREBUFFER];
        int len = 0;
        long opened = System.currentTimeMillis();
        try {
            boolean isFile = open();
            int percent = 0;
            for (int n; len < PREBUFFER && (n = mIn.read(head, len, PREBUFFER - len)) > 0; ) {
                len += n;
                mRate = (int) (len * 1000L / Math.max(1, System.currentTimeMillis() - opened) / 1024);
                if (len * 100 / PREBUFFER > percent) {
                    percent = len * 100 / PREBUFFER;
                    buffering(percent);
                }
            }
            if (percent < 100) buffering(100);
            int[] header = probe(isFile ? new FileInputStream(file()) : new ByteArrayInputStream(head, 0, len));
            mDuration = header[0];
            mWidth = header[1];
            mHeight = header[2];
        } catch (IOException e) {
            if (!mReleased && mOnErrorListener != null) mOnErrorListener.onError(this, ERROR_IO, 0);
            close();
            return;
        }
        mPosition = mDuration > 0 ? Math.min(mPosition, mDuration) : 0;
        if (mReleased) {
            close();
            return;
        }
        if (mOnPreparedListener != null) mOnPreparedListener.onPrepared(this);
        if (mWidth > 0 && mHeight > 0 && mOnVideoSizeChangedListener != null) {
            mOnVideoSizeChangedListener.onVideoSizeChangedListener(this, mWidth, mHeight);
        }
        mRead = len;
        play();
    }

    /** Advances the position while playing; ends at the duration, or when a live stream's data ends. */
    private void play() {
        long last = System.currentTimeMillis();
        try {
            while (!mReleased) {
                synchronized (this) {
                    wait(TICK);
                }
                long now = System.currentTimeMillis();
                if (!mPlaying || mReleased) {
                    last = now;
                    continue;
                }
                int step = (int) (now - last);
                last = now;
                mPosition += step;
                if (mDuration > 0 && mPosition >= mDuration) {
                    mPosition = mDuration;
                    break;
                }
                if (mDuration == 0 && !consume(step)) {
                    mPosition -= step;
                    break;
                }
                if (mOnProgressUpdateListener != null) {
                    mOnProgressUpdateListener.onProgressUpdate(this, mPosition, mDuration);
                }
            }
        } catch (IOException e) {
            if (!mReleased && mOnErrorListener != null) mOnErrorListener.onError(this, ERROR_IO, 0);
            close();
            return;
        } catch (InterruptedException e) {
            return;
        }
        mPlaying = false;
        close();
        if (!mReleased) {
            if (mOnProgressUpdateListener != null) {
                mOnProgressUpdateListener.onProgressUpdate(this, mPosition, mDuration);
            }
            if (mOnCompletionListener != null) mOnCompletionListener.onCompletion(this);
        }
    }

    /** Reads the data of step ms of a live stream; false when the data has ended. */
    private boolean consume(int step) throws IOException {
        mPlayed += step;
        for (long want = mPlayed * RATE / 1000; mRead < want; ) {
            int n = mIn.read(mBuf, 0, (int) Math.min(mBuf.length, want - mRead));
            if (n < 0) return false;
            mRead += n;
        }
        return true;
    }

    /** Opens the source; true for a local file. An http answer other than 2xx is an error. */
    private boolean open() throws IOException {
        if (mUri.startsWith("http")) {
            HttpURLConnection conn = (HttpURLConnection) new URL(mUri).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            int code = conn.getResponseCode();
            if (code / 100 != 2) throw new IOException("HTTP " + code + " for " + mUri);
            mIn = conn.getInputStream();
            return false;
        }
        mIn = new FileInputStream(file());
        return true;
    }

    private File file() {
        return new File(mUri.startsWith("file://") ? mUri.substring(7) : mUri);
    }

    /** Duration (ms), width and height from the MP4/MOV header in in (closed here); 0 where there is none. */
    public static int[] probe(InputStream in) throws IOException {
        int[] header = new int[3];
        DataInputStream d = new DataInputStream(in);
        try {
            while (true) {
                long size = d.readInt() & 0xffffffffL;
                int type = d.readInt();
                long body = size == 1 ? d.readLong() - 16 : size - 8;
                if (type == MOOV && body > 0 && body < (32 << 20)) {
                    byte[] moov = new byte[(int) body];
                    d.readFully(moov);
                    parseMoov(ByteBuffer.wrap(moov), header);
                    return header;
                }
                if (size == 0 || body < 0 || d.skip(body) < body) return header;
            }
        } catch (EOFException e) {
            return header; // no header: a stream
        } finally {
            d.close();
        }
    }

    /** 'mvhd' gives timescale and duration; each 'tkhd' ends with width and height (16.16). */
    private static void parseMoov(ByteBuffer b, int[] header) {
        for (int i = 4; i + 32 <= b.limit(); i++) {
            int type = b.getInt(i);
            if (type == MVHD) {
                boolean v1 = b.get(i + 4) == 1;
                long scale = b.getInt(i + (v1 ? 24 : 16)) & 0xffffffffL;
                long units = v1 ? b.getLong(i + 28) : b.getInt(i + 20) & 0xffffffffL;
                if (scale > 0) header[0] = (int) Math.min(Integer.MAX_VALUE, units * 1000 / scale);
            } else if (type == TKHD) {
                int end = i - 4 + b.getInt(i - 4);
                if (end <= b.limit() && end - i > 80 && b.getInt(end - 8) > 0) {
                    header[1] = Math.max(header[1], b.getInt(end - 8) >>> 16);
                    header[2] = Math.max(header[2], b.getInt(end - 4) >>> 16);
                }
            }
        }
    }

    private void buffering(int percent) {
        if (!mReleased && mOnBufferingUpdateListener != null) {
            mOnBufferingUpdateListener.onBufferingUpdate(this, percent);
        }
    }

    private synchronized void close() {
        try {
            if (mIn != null) mIn.close();
        } catch (IOException e) {
            // nothing left to read
        }
    }

    @Override
    public synchronized void start() {
        mPlaying = true;
        notifyAll();
    }

    @Override
    public void pause() {
        mPlaying = false;
    }

    /** Only a source with a known duration seeks. */
    @Override
    public void seekTo(int msec) {
        if (mDuration > 0) mPosition = Math.max(0, Math.min(msec, mDuration));
    }

    @Override
    public int getCurrentPosition() {
        return mPosition;
    }

    @Override
    public int getDuration() {
        return mDuration;
    }

    @Override
    public boolean isPlaying() {
        return mPlaying;
    }

    @Override
    public int getVideoWidth() {
        return mWidth;
    }

    @Override
    public int getVideoHeight() {
        return mHeight;
    }

    @Override
    public int getBitrate() {
        return mRate;
    }

    @Override
    public void release() {
        mReleased = true;
        mPlaying = false;
        close();
        if (mThread != null) mThread.interrupt();
    }
}
