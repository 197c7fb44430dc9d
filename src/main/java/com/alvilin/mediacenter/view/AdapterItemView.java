/*
 * List row that shows a TVInfo or VideoInfo passed to setTag: a name, a detail line, start and end
 * times, a progress bar and a favourite toggle. onFinishInflate looks up the children by id, so
 * the view must come from XML inflation, and setListener, setTag and setThumbnail must only be
 * called after it. The bound info is also set as the favourite view's tag, so the listener given
 * to setListener receives a view carrying the clicked item. setThumbnail is separate from setTag
 * and picks the bitmap size per media type.
 */
package com.alvilin.mediacenter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvilin.mediacenter.App;
import com.alvilin.mediacenter.R;
import com.alvilin.mediacenter.entity.MediaInfo;
import com.alvilin.mediacenter.entity.TVInfo;
import com.alvilin.mediacenter.entity.VideoInfo;
import com.alvilin.mediacenter.utils.BitmapLoader;
import com.alvilin.mediacenter.utils.MediaUtils;

public class AdapterItemView extends LinearLayout{
    private ImageView mThumbnail;
    private TextView mName;
    private TextView mDetail;
    private TextView mStartTime;
    private TextView mEndTime;
    private PlayRecord mSeekBar;
    private View mFav;
    
    public AdapterItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public AdapterItemView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mThumbnail = (ImageView) findViewById(R.id.icon);
        mName = (TextView) findViewById(R.id.name);
        mDetail = (TextView) findViewById(R.id.detail);
        mStartTime = (TextView) findViewById(R.id.current_time);
        mEndTime = (TextView) findViewById(R.id.end_time);
        mSeekBar = (PlayRecord) findViewById(R.id.record);
        mFav = (ImageView) findViewById(R.id.fav);
        // Failing here lets the other methods use every child without null checks; a layout
        // lacking any of the seven ids cannot be inflated.
        if(mThumbnail == null 
                || mName == null 
                || mDetail == null 
                || mStartTime == null 
                || mEndTime == null 
                || mSeekBar == null 
                || mFav == null) {
            throw new InflateException("Miss a child?");
        }
    }
    
    public void setListener(OnClickListener listener) {
        mFav.setOnClickListener(listener);
    }
    
    /**
     * Tags that are neither TVInfo nor VideoInfo are stored but leave the children showing their
     * previous values.
     */
    @Override
    public void setTag(Object tag) {
        super.setTag(tag);
        if(tag instanceof TVInfo) {
            TVInfo info = (TVInfo) tag;
            mName.setText(info.getName());
            if(info.isHD()) {
                mName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_hd, 0);
            } else {
                // Cleared explicitly so that a non-HD channel does not keep the HD icon from an
                // earlier binding of the same view.
                mName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            mDetail.setText(info.getProgram());
            mStartTime.setText(info.getStartTime());
            mEndTime.setText(info.getEndTime());
            mSeekBar.setMax(info.getDuration());
            mSeekBar.setProgress(info.getCurrentTime());
            mFav.setSelected(info.isFav());
            mFav.setTag(info);
        } else if(tag instanceof VideoInfo){
            VideoInfo info = (VideoInfo) tag;
            mName.setText(info.getName());
            mDetail.setText(MediaUtils.sizeToString(info.getSize()));
            // For video the elapsed text and the bar both use the last seek position, and the
            // detail line shows the file size instead of a program title.
            mStartTime.setText(MediaUtils.durationToString(info.getLastSeek()));
            mEndTime.setText(MediaUtils.durationToString(info.getDuration()));
            mSeekBar.setMax(info.getDuration());
            mSeekBar.setProgress(info.getLastSeek());
            mFav.setSelected(info.isFav());
            mFav.setTag(info);

        }
    }
    
    public void setThumbnail(BitmapLoader bitmapLoader, MediaInfo mediaInfo) {
        if(mediaInfo instanceof TVInfo) {
            // TV thumbnails are sized to the ImageView's current size, which is zero until the
            // view has been laid out; video thumbnails use the fixed App.sBITMAPW by App.sBITMAPH.
            // Other media types leave the image unchanged.
            mThumbnail.setImageBitmap(bitmapLoader.getBitmap(mediaInfo.getIconPath(),
                    mediaInfo.getDefThumbnail(), mThumbnail.getWidth(), mThumbnail.getHeight()));
        } else if(mediaInfo instanceof VideoInfo) {
            mThumbnail.setImageBitmap(bitmapLoader.getBitmap(mediaInfo.getIconPath(),
                    mediaInfo.getDefThumbnail(), App.sBITMAPW, App.sBITMAPH));
        }
    }
}
