/*
 * Activity that lists recently played media. It loads rows with a last play date above 0 from
 * MediaProvider, newest first, into a RecentAdapter, and its delete action clears that list.
 */
package com.alvilin.mediacenter;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import com.alvilin.mediacenter.adapter.RecentAdapter;
import com.alvilin.mediacenter.entity.MediaInfo;

import java.util.List;

public class Recent extends LoadVideoBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recent);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        mAdapter = new RecentAdapter(this, 3840);
        mListView.init(mAdapter);
    }
    @Override
    protected List<MediaInfo> getMediaInfoList() {
        return MediaProvider.InstanceOf(this).
                getRecentList(this, null);
    }
    
    @Override
    protected void delete() {
        RecentAdapter adapter = mAdapter;
        if(adapter.isEmpty()){
            emptyNotify();
            return;
        }
        adapter.clear();
        MediaProvider mp = MediaProvider.InstanceOf(this);
        mp.deleteAllRecent();
    }
    @Override
    protected void emptyNotify() {
        mToast.show(R.string.text_no_recent, 
                Toast.LENGTH_SHORT,
                Gravity.TOP, 0, 0);
    }

}
