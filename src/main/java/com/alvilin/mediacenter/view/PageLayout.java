/*
 * A list page that pairs a TVListView with a no-data prompt, both found by id after inflation.
 * Callers call init with a channel type and adapter before using the other methods, most of which
 * forward to the list view, while getChannelType hands back the stored type. showEmpty decides
 * whether the prompt acts as the list's empty view.
 */
package com.alvilin.mediacenter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvilin.mediacenter.R;
import com.alvilin.mediacenter.entity.ChannelType;
import com.alvilin.mediacenter.entity.MediaInfo;
import com.alvilin.mediacenter.entity.TVInfo;
import com.alvilin.tv.channel.datasource.impl.ChannelDataSourceImpl;

import java.util.List;

public class PageLayout extends LinearLayout {
    
    private TVListView mListView;
    private RelativeLayout mPrompt;
    private TextView mPromptText;
    private ChannelType mType;

    public PageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageLayout(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The three children must be in the inflated layout; if any id is missing, inflation fails
        // here rather than with a null pointer in a later call.
        mListView = (TVListView) findViewById(R.id.page_content);
        mPrompt = (RelativeLayout) findViewById(R.id.custom_nodata_prompt);
        mPromptText = (TextView) findViewById(R.id.prompt);
        if (mListView == null ||
            mPrompt == null ||
            mPromptText == null) {
                // should not happen
                throw new InflateException("Miss a child?");
        }
    }
    
    public void init(ChannelType type, ArrayAdapter<MediaInfo> adapter) {
        mType = type;
        mListView.init(type, adapter);
        // The prompt text is the resource string followed directly by the custom channel URL, with
        // no separator added.
        mPromptText.setText(getContext().getString(R.string.text_custom_channel_nodata_prompt)+ChannelDataSourceImpl.CUSTOM_URL);
    }
    
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClick) {
        mListView.setOnItemClickListener(onItemClick);
    }
    
    public ListAdapter getAdapter() {
        return mListView.getAdapter();
    }
    
    public ChannelType getChannelType() {
        return mType;
    }
    
    public void invalidateViews() {
        mListView.invalidateViews();
    }
    
    public void showEmpty(boolean show) {
        if (show) {
            // As the list's empty view, the prompt is shown by the ListView whenever the adapter
            // has no items and hidden otherwise.
            mListView.setEmptyView(mPrompt);
        } else {
            mListView.setEmptyView(null);
            // Detaching the empty view does not change its visibility, so the prompt is hidden
            // explicitly.
            mPrompt.setVisibility(View.GONE);
        }
    }
    
    public void loadChannel(ChannelType type, List<TVInfo> data) {
        mListView.loadChannel(type, data);
    }
    
    public void setSelection(int position) {
        mListView.setSelection(position);
    }
}
