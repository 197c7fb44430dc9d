/*
 * A row view for recently played or favourite media: setTag binds either a VideoInfo or a TVInfo,
 * chosen by the item's type code, to the name, detail, start and end time, progress bar and date
 * views. HideSpecifiedView switches between showing the favourite marker and the date text, and
 * setThumbnail loads the icon at a size chosen by the caller.
 */
package com.alvilin.mediacenter.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvilin.mediacenter.R;
import com.alvilin.mediacenter.entity.MediaInfo;
import com.alvilin.mediacenter.entity.TVInfo;
import com.alvilin.mediacenter.entity.VideoInfo;
import com.alvilin.mediacenter.utils.BitmapLoader;
import com.alvilin.mediacenter.utils.MediaUtils;

public class RecentAdapterItemView extends LinearLayout {
    
    private TextView mName = null;
    private TextView mDetail;
    private TextView mStartTime;
    private TextView mEndTime;
    private ImageView mThumbnail;
    private PlayRecord mSeekBar;
    private View mFav;
    private TextView mRecent;

    public RecentAdapterItemView(Context context) {
        super(context);
    }

    public RecentAdapterItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mThumbnail = (ImageView)findViewById(R.id.icon);
        mName = (TextView)findViewById(R.id.name);
        mDetail = (TextView)findViewById(R.id.detail);
        mStartTime = (TextView)findViewById(R.id.current_time);
        mEndTime = (TextView)findViewById(R.id.end_time);
        mSeekBar = (PlayRecord)findViewById(R.id.record);
        mRecent = (TextView)findViewById(R.id.recent);
        mFav = findViewById(R.id.fav);
        // All eight children are required; a missing id fails inflation at once.
        if (mThumbnail == null || mName == null || mDetail == null || 
            mStartTime == null || mEndTime == null || mSeekBar == null ||
            mFav == null || mRecent == null) {
            // should not happen
            throw new InflateException("Miss a child?");
        }
    }
    
    /**
     * Type 3840 shows the date text and hides the favourite marker; every other value shows the
     * marker, selected, and hides the date.
     */
    public void HideSpecifiedView(int type) {
        if (type == 3840) {
            mFav.setVisibility(View.GONE);
            mRecent.setVisibility(View.VISIBLE);
        } else {
            mFav.setSelected(true);
            mFav.setVisibility(View.VISIBLE);
            mRecent.setVisibility(View.GONE);
        }
    }

    @Override
    public void setTag(Object tag) {
        super.setTag(tag);
        // The tag must be a MediaInfo, and the cast in each case also requires the subclass to
        // match the type code.
        MediaInfo info = (MediaInfo) tag;
        mName.setText(info.getName());
        // Only codes 1, 2 and 8 are handled; for any other code only the name is updated and the
        // other views keep whatever an earlier binding set.
        switch (info.getType()) {
            case 1: {
                VideoInfo videoInfo = (VideoInfo) info;
                mDetail.setText(MediaUtils.sizeToString(videoInfo.getSize()));
                // For a video the start column shows the last seek position and the end column the
                // full duration, both formatted by MediaUtils, and the bar uses the same two
                // values.
                mStartTime.setText(MediaUtils.durationToString(videoInfo.getLastSeek()));
                mEndTime.setText(MediaUtils.durationToString(videoInfo.getDuration()));
                mSeekBar.setMax(videoInfo.getDuration());
                mFav.setSelected(videoInfo.isFav());
                mRecent.setText(videoInfo.getLastDate());
                mSeekBar.setProgress(videoInfo.getLastSeek());
                mFav.setSelected(true);
                mName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                
            }
            break;
            case 2:
            case 8: {
                TVInfo tvInfo = (TVInfo) info;
                mDetail.setText(tvInfo.getProgram());
                // For TV the times are shown as the strings stored on the TVInfo, with no
                // formatting.
                mStartTime.setText(tvInfo.getStartTime());
                mEndTime.setText(tvInfo.getEndTime());
                mSeekBar.setMax(tvInfo.getDuration());
                mSeekBar.setProgress(tvInfo.getCurrentTime());
                mRecent.setText(tvInfo.getLastDate());
                mFav.setSelected(true);
                if (tvInfo.isHD()) {
                    mName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_hd, 0);    
                } else {
                    mName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }
            break;
        }
    }

    public void setThumbnail(BitmapLoader bitmapLoader, MediaInfo mediaInfo, int bmWidth, int bmHeight) {
        // Unlike the player row, the decode size comes from the caller rather than from the image
        // view.
        Bitmap bm = bitmapLoader.getBitmap(mediaInfo.getIconPath(), mediaInfo.getDefThumbnail(), 
                bmWidth, bmHeight);
        mThumbnail.setImageBitmap(bm);
    }

}
