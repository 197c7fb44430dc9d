/*
 * A row view for a TV channel list: setTag binds a TVInfo to the name, HD marker, program, time
 * range and play-progress bar, and setThumbnail loads the channel icon separately through a
 * BitmapLoader. Callers get the program image view through getProgram.
 */
package com.alvilin.mediacenter.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.InflateException;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvilin.mediacenter.R;
import com.alvilin.mediacenter.entity.MediaInfo;
import com.alvilin.mediacenter.entity.TVInfo;
import com.alvilin.mediacenter.utils.BitmapLoader;

public class PlayerAdapterItemView extends LinearLayout {
    
    private static final String TIME_FORMAT = "%s/%s";
    private ImageView mThumbnail;
    private TextView mName;
    private TextView mDetail;
    private TextView mTime;
    private PlayRecord mSeekBar;
    private ImageView mProgram;

    public PlayerAdapterItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerAdapterItemView(Context context) {
        super(context);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mThumbnail = (ImageView)findViewById(R.id.icon);
        mName = (TextView)findViewById(R.id.name);
        mDetail = (TextView)findViewById(R.id.detail);
        mTime = (TextView)findViewById(R.id.time);
        mSeekBar = (PlayRecord)findViewById(R.id.record);
        mProgram = (ImageView)findViewById(R.id.program);
        // All six children are required; a missing id fails inflation at once.
        if (mThumbnail == null || mName == null || mDetail == null || 
            mTime == null || mSeekBar == null || mProgram == null) {
            // should not happen
            throw new InflateException("Miss a child?");
        }
    }

    @Override
    public void setTag(Object tag) {
        super.setTag(tag);
        // The tag must be a TVInfo; any other object throws ClassCastException after the tag is
        // already stored.
        TVInfo info = (TVInfo) tag;
        mName.setText(info.getName());
        if (info.isHD()) {
            mName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_hd, 0);
        } else {
            // The HD icon is cleared explicitly so a recycled row does not keep the marker from an
            // earlier channel.
            mName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        mDetail.setText(info.getProgram());
        // Both times must be present; for start 20:00 and end 21:00 the text is 20:00/21:00,
        // otherwise it is empty.
        mTime.setText((info.getStartTime() == null || info.getEndTime() == null) ? "" :
            String.format(TIME_FORMAT,
                info.getStartTime(),
                info.getEndTime()
            ));
        mSeekBar.setMax(info.getDuration());
        mSeekBar.setProgress(info.getCurrentTime());
    }

    public void setThumbnail(BitmapLoader bitmapLoader, MediaInfo mediaInfo) {
        // The requested size is the image view's current size, which is zero before the view is
        // laid out.
        Bitmap bm = bitmapLoader.getBitmap(mediaInfo.getIconPath(), mediaInfo.getDefThumbnail(), 
                mThumbnail.getWidth(), mThumbnail.getHeight());
        mThumbnail.setImageBitmap(bm);
    }
    
    public ImageView getProgram() {
        return mProgram;
    }
}
