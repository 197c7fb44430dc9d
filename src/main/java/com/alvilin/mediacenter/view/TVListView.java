/*
 * Fills a scrolling list with one category of TV channels: init binds the category and adapter,
 * and loadChannel later replaces the rows only when called with that same category, so init must
 * run first.
 */
package com.alvilin.mediacenter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import com.alvilin.mediacenter.entity.ChannelType;
import com.alvilin.mediacenter.entity.MediaInfo;
import com.alvilin.mediacenter.entity.TVInfo;
import com.alvilin.mediacenter.utils.TvLoader;

import java.util.List;

public class TVListView extends ScrollListView {
    
    private ChannelType mType;
    private ArrayAdapter<MediaInfo> mTVAdapter;

    public TVListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public TVListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TVListView(Context context) {
        super(context);
    }
    
    public void init(ChannelType type, ArrayAdapter<MediaInfo> adapter){
    	mType = type;
    	mTVAdapter = adapter;
        super.init(adapter);
    }
    
    public void loadChannel(ChannelType type, List<TVInfo> list) {
        // The reference comparison ignores lists for other categories, as well as any call made
        // before init.
        if (mType != null && mType == type) {
            ArrayAdapter<MediaInfo> adapter = mTVAdapter;
    		if(!list.isEmpty()) {
                adapter.clear();
                // Adds are batched silently; the notifyDataSetChanged below sends one update and,
                // in ArrayAdapter, turns notify-on-change back on, so this is needed on every
                // call.
                adapter.setNotifyOnChange(false);
                for (TVInfo tv : list) {
                    tv.initCurrentProgram();
                    adapter.add(tv);
                }
                adapter.notifyDataSetChanged();
                
                loadProgram();
    		} else {
			    // An empty list clears rows only for the custom category; other categories keep
			    // their previous rows.
			    if (type.equals(TvLoader.CUSTOM_TYPE) && !adapter.isEmpty()) {
    				adapter.clear();
    				adapter.notifyDataSetChanged();
    			}
    		}
    	}
    }
}
