/*
 * Lists videos as AdapterItemView rows, attaching a favourite click callback once per inflated
 * row, and can remove an entry by its path.
 */
package com.alvilin.mediacenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvilin.mediacenter.R;
import com.alvilin.mediacenter.entity.VideoInfo;
import com.alvilin.mediacenter.view.AdapterItemView;

public class VideoAdapter extends VirtualAdapter<VideoInfo> {

    public VideoAdapter(Context context, View.OnClickListener callback) {
        super(context);
        mOnFavClickCallback = callback;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VideoInfo info = getItem(position);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.layout_list_item, parent, false);
            ((AdapterItemView) convertView).setListener(mOnFavClickCallback);
        }
        // The tag is reset on every call because a recycled row may still carry another video's
        // info.
        convertView.setTag(info);
        ((AdapterItemView) convertView).setThumbnail(mBitmapLoader, info);
        return convertView;
    }

    @Override
    public void clear() {
        super.clear();
    }
    
    /**
     * Removes only the first item whose path equals path; no match leaves the list unchanged.
     * Breaking right after remove also stops the loop from reading past the shortened list, since
     * count was taken before it.
     */
    public void remove(String path) { 
        VideoInfo info;
        int count = getCount();
        for (int i = 0 ; i < count; i++) {
            info = getItem(i);
            if (info.getPath().equals(path)) {
                remove(info);
                break;
            }
        }
    }

    private View.OnClickListener mOnFavClickCallback;
}
