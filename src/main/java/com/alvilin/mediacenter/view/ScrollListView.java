/*
 * A ListView that loads program data for TV channels lazily: when scrolling stops, a one-second
 * delayed message triggers loadProgram, which collects the visible TVInfo items that still lack a
 * program and hands them to a background task. The task fills each item's current program and then
 * refreshes the adapter, which init sets to not notify on its own. init must run before scrolling
 * for the listener and adapter to be in place.
 */
package com.alvilin.mediacenter.view;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alvilin.mediacenter.entity.MediaInfo;
import com.alvilin.mediacenter.entity.TVInfo;
import com.alvilin.mediacenter.utils.CloseUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ScrollListView extends ListView implements AbsListView.OnScrollListener {
    
    private static final int ITEM_DEFAULT_VISIBLE_COUNT = 7;
    private static final int MSG_LOADPROGRAM = 0x100;
    private static final int TIME_DELAYED = 1000;
    private ArrayAdapter<MediaInfo> mTVAdapter;
    private AsyncTask mTask;
    /**
     * Created on the thread that constructs the view, so loadProgram runs on that thread's looper.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOADPROGRAM:
                    loadProgram();
                    break;
            }
        }
        
    };

    public ScrollListView(Context context) {
        super(context);
    }

    public ScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public void init(ArrayAdapter<MediaInfo> adapter) {
        mTVAdapter = adapter;
        setAdapter(mTVAdapter);
        // Automatic change notification is off, so item updates reach the list only through the
        // explicit notifyDataSetChanged after a load.
        mTVAdapter.setNotifyOnChange(false);
        setOnScrollListener(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case OnScrollListener.SCROLL_STATE_IDLE:
                // Removing any pending message first means several idle states within a second
                // produce a single load, one second after the last.
                mHandler.removeMessages(MSG_LOADPROGRAM);
                mHandler.sendEmptyMessageDelayed(MSG_LOADPROGRAM, TIME_DELAYED);
                break;
                
            case OnScrollListener.SCROLL_STATE_FLING:
                break;
                
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public void loadProgram() {
        ArrayAdapter<MediaInfo> adapter = mTVAdapter;
        if (adapter == null || adapter.isEmpty()) {
            return;
        }
        int i = getFirstVisiblePosition();
        // last is one past the last visible position; 0 means nothing is laid out yet. For
        // example, 20 items then gives positions 0 to 6, and 3 items gives 0 to 2.
        int last = getLastVisiblePosition() + 1;
        if (last == 0) {
            // not laid out yet, assume the default number of visible items
            int count = getCount();
            last = count >= ITEM_DEFAULT_VISIBLE_COUNT ?
                ITEM_DEFAULT_VISIBLE_COUNT : count;
        }
        List<TVInfo> tvList = new ArrayList<TVInfo>();
        // Bounding by the adapter's count as well keeps getItem in range even if last exceeds it.
        for (; i < last && i < adapter.getCount(); i++) {
            MediaInfo mediaInfo = adapter.getItem(i);
            if (mediaInfo instanceof TVInfo) {
                TVInfo tvInfo = (TVInfo) mediaInfo;
                // Only TV items with no program and isLoadProgram false are queued; other media
                // types are ignored.
                if (tvInfo.getProgram() == null &&
                  tvInfo.isLoadProgram == false) {
                    tvList.add(tvInfo);
                }
            }
        }
        if (!tvList.isEmpty()) {
            loadProgramTask(tvList);
        }
    }
    
    private void loadProgramTask(List<TVInfo> data) {
        // Any earlier task is passed to CloseUtils.AsyncTaskCancel first, and a new task is
        // started only if CloseUtils.AsyncTaskExecutable then accepts mTask.
        CloseUtils.AsyncTaskCancel(mTask);
        if (CloseUtils.AsyncTaskExecutable(mTask)) {
            mTask = new LoadProgramTask().execute(data);
        }
    }
    
    private class LoadProgramTask extends AsyncTask<List<TVInfo>, TVInfo, Boolean> {

        @Override
        protected Boolean doInBackground(List<TVInfo>... params) {
            List<TVInfo> tvList = params[0];
            if (tvList == null || tvList.isEmpty()) {
                return false;
            }
            for (TVInfo tvInfo:tvList) {
                // Cancellation is checked before each item, so a cancelled task stops between
                // items and returns false.
                if (isCancelled()) return false;
                File cacheDir = getContext().getCacheDir();
                tvInfo.setCurrentProgram(getContext(), cacheDir);
            }
            return true;
        }
        
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // AsyncTask calls onPostExecute only for tasks that were not cancelled, so the refresh
            // runs after every item in the list has been processed.
            if (result) mTVAdapter.notifyDataSetChanged();
        }
        
    }
}
