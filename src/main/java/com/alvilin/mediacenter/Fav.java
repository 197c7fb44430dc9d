/*
 * Favourites screen built on LoadVideoBaseActivity: the base loads getFavList results off the UI
 * thread into a RecentAdapter, and the delete button here clears every favourite at once. Clearing
 * removes them from MediaProvider, then has TvLoader update favourite status for the TV channels
 * and local videos that were on screen, and finally empties the list.
 */
package com.alvilin.mediacenter;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import com.alvilin.mediacenter.adapter.RecentAdapter;
import com.alvilin.mediacenter.entity.MediaInfo;
import com.alvilin.mediacenter.entity.TVInfo;
import com.alvilin.mediacenter.entity.VideoInfo;
import com.alvilin.mediacenter.utils.TvLoader;

import java.util.ArrayList;
import java.util.List;

public class Fav extends LoadVideoBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fav);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        // Any type but Recent's 3840 shows each row's favourite mark.
        mAdapter = new RecentAdapter(this, 3584);
        mListView.init(mAdapter);
    }

    @Override
    protected List<MediaInfo> getMediaInfoList() {
        // Called from the base class's background task, not on the UI thread.
        return MediaProvider.InstanceOf(this).getFavList(this, null);
    }

    @Override
    protected void delete() {
        RecentAdapter adapter = mAdapter;
        if (adapter.isEmpty()) {
            emptyNotify();
        } else {

            MediaProvider.InstanceOf(this).deleteAllFav();

            // The adapter is read before clear() below; after deleteAllFav, the on-screen rows are
            // what tells which items need their status changed.
            int counter = adapter.getCount();

            List<TVInfo> tvList = new ArrayList<TVInfo>();
            List<VideoInfo> localList = new ArrayList<VideoInfo>();

            for (int i = 0; i < counter; i++) {
                MediaInfo info = adapter.getItem(i);
                // Rows of type 2 or 8 are cast to TVInfo and type 1 to VideoInfo; items of any
                // other type get no status update.
                if (info.getType() == 2
                        || info.getType() == 8) {
                    tvList.add((TVInfo) info);
                } else if (info.getType() == 1) {
                    localList.add((VideoInfo) info);
                }
            }

            if (!tvList.isEmpty()) {
                TvLoader.instance(this).changeLiveTvFavStatus(tvList, -1);
            }

            if (!localList.isEmpty()) {
                TvLoader.instance(this).changeLocalVideoFavStatus();
            }
            adapter.clear();
        }
    }
    @Override
    protected void emptyNotify() {
        mToast.show(R.string.text_no_fav, Toast.LENGTH_SHORT, Gravity.TOP, 0, 0);
    }
}
