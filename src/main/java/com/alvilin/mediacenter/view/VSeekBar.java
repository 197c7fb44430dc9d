/*
 * Progress lives in mMax and mProgress. onTouchEvent turns a touch's Y into a value over the same
 * track ends that onDraw paints. Both the touch path and the public setter go through the private
 * setProgress, which clamps to 0..mMax and notifies only on a real change. Set the max before the
 * progress, because the clamp uses whatever max is current at that moment.
 */
package com.alvilin.mediacenter.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical seek bar (the player's volume): 0 at the bottom, max at the top. A track, its filled
 * lower part and a round thumb; touching or dragging along it sets the progress. Like SeekBar, every
 * change of progress, also from setProgress, reaches onProgressChanged.
 */
public class VSeekBar extends View {

    public interface OnSeekBarChangeListener {
        void onProgressChanged(VSeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(VSeekBar seekBar);

        void onStopTrackingTouch(VSeekBar seekBar);
    }

    /**
     * Defaults to 100, so a progress set before setMax is first clamped to 100.
     */
    private int mMax = 100;
    private int mProgress;
    private OnSeekBarChangeListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public VSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A progress above the new max drops to it (without telling the listener). */
    public void setMax(int max) {
        // A negative max becomes 0, which the touch and draw code both handle.
        mMax = Math.max(max, 0);
        mProgress = Math.min(mProgress, mMax);
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        mListener = listener;
    }

    private void setProgress(int progress, boolean fromUser) {
        progress = Math.max(0, Math.min(progress, mMax));
        // An unchanged value stops here. A drag that stays within one step reports once, and
        // setProgress of the current value reports nothing.
        if (progress == mProgress) {
            return;
        }
        mProgress = progress;
        invalidate();
        if (mListener != null) {
            mListener.onProgressChanged(this, progress, fromUser);
        }
    }

    private int trackTop() {
        // Each track end sits half the view's width inside the padding, so the thumb, of radius
        // width/3, is not clipped. A width of 30 and a height of 200 give a top of 15 and a bottom
        // of 185.
        return getPaddingTop() + getWidth() / 2;
    }

    private int trackBottom() {
        return getHeight() - getPaddingBottom() - getWidth() / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int length = trackBottom() - trackTop();
        // Progress is measured up from the bottom and clamped later. With top 15, bottom 185 and
        // max 100, a touch at y 100 gives round(85 * 100 / 170) = 50. A track of no length keeps
        // the current progress.
        int progress = length <= 0 ? mProgress
                : Math.round((trackBottom() - event.getY()) * mMax / length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking the drag.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mListener != null) {
                    mListener.onStartTrackingTouch(this);
                }
                setProgress(progress, true);
                break;
            case MotionEvent.ACTION_MOVE:
                setProgress(progress, true);
                break;
            // Release commits the last position, then falls through to end tracking; a cancel ends
            // tracking without moving.
            case MotionEvent.ACTION_UP:
                setProgress(progress, true);
                // fall through
            case MotionEvent.ACTION_CANCEL:
                if (mListener != null) {
                    mListener.onStopTrackingTouch(this);
                }
                break;
        }
        // The rest of a gesture reaches this view only if it consumes the events, its DOWN
        // included.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = getWidth() / 2f;
        float top = trackTop();
        float bottom = trackBottom();
        // Progress 50 of 100 on a track from 15 to 185 puts the thumb at y 100. A max of 0 pins
        // the thumb at the bottom instead of dividing by zero.
        float y = mMax == 0 ? bottom : bottom - (bottom - top) * mProgress / mMax;
        mPaint.setStrokeWidth(Math.max(getWidth() / 6f, 2f));
        mPaint.setColor(Color.DKGRAY);
        canvas.drawLine(x, top, x, y, mPaint);
        mPaint.setColor(Color.rgb(0x33, 0xb5, 0xe5));
        canvas.drawLine(x, y, x, bottom, mPaint);
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(x, y, getWidth() / 3f, mPaint);
    }
}
