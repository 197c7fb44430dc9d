/*
 * Base for list screens that load media off the UI thread and show it in a RecentAdapter. A
 * subclass calls initView after setContentView and then sets mAdapter. Each onStart shows the
 * progress layout and runs LoadVideoTask, which calls getMediaInfoList in the background and hands
 * the result to loadVideoList on the UI thread. onStop empties the adapter and cancels the task,
 * so the list is reloaded every time the screen becomes visible.
 */
package com.alvilin.mediacenter;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvilin.mediacenter.adapter.RecentAdapter;
import com.alvilin.mediacenter.entity.MediaInfo;
import com.alvilin.mediacenter.utils.CloseUtils;
import com.alvilin.mediacenter.view.ScrollListView;

import java.util.List;

public abstract class LoadVideoBaseActivity extends BaseActivity {

    private LinearLayout mContent;
    private TextView mTitle;
    private ImageView mDelete;
    protected ScrollListView mListView;
    private AsyncTask mTask;
    private RelativeLayout mProgress;

    /**
     * The layout must provide the content, progressbarlayout, title, btn_delete and listview ids.
     * This must run before onStart, whose hideContent uses these views.
     */
    protected void initView() {
        mContent = (LinearLayout) findViewById(R.id.content);
        mProgress = (RelativeLayout) findViewById(R.id.progressbarlayout);
        mTitle = (TextView) findViewById(R.id.title);
        mDelete = (ImageView) findViewById(R.id.btn_delete);
        mTitle.setOnClickListener(mClick);
        mDelete.setOnClickListener(mClick);
        mListView = (ScrollListView) findViewById(R.id.listview);
        mListView.setOnItemClickListener(mItemClickListener);

    }

    protected RecentAdapter mAdapter;

    @Override
    protected void onStart() {
        super.onStart();
        hideContent();
        startLoadVideoTask();
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (mAdapter != null) {
            if (!mAdapter.isEmpty()) {
                mAdapter.clear();
            }
        }
        cancelTask();
    }

    /**
     * A null or empty result shows the content area and the subclass's empty notice; otherwise the
     * new rows replace any old ones.
     */
    private void loadVideoList(List<MediaInfo> list) {
        if (list != null && !list.isEmpty()) {
            RecentAdapter adapter = mAdapter;
            // Change notification is turned off so that each add does not refresh the list; the
            // single notifyDataSetChanged after the loop redraws it once.
            adapter.setNotifyOnChange(false);
            if (!adapter.isEmpty()) {
                adapter.clear();
            }

            for (MediaInfo info : list) {
                adapter.add(info);

            }

            adapter.notifyDataSetChanged();
            
            if (adapter.isEmpty()) {
                emptyNotify();
            } else {
                mListView.loadProgram();
            }
            showContent();

        } else {
            showContent();
            emptyNotify();
        }
    }

    private void hideContent() {
        mContent.setVisibility(View.GONE);
        mProgress.setVisibility(View.VISIBLE);
    }

    private void showContent() {
        mProgress.setVisibility(View.GONE);
        mContent.setVisibility(View.VISIBLE);
    }

    private void startLoadVideoTask() {
        
        // Any earlier task is cancelled first; a new one starts only when
        // CloseUtils.AsyncTaskExecutable allows it for the current mTask.
        CloseUtils.AsyncTaskCancel(mTask);
        if (CloseUtils.AsyncTaskExecutable(mTask)) {
            mTask = new LoadVideoTask().execute();
        }
    }

    private void cancelTask() {
        CloseUtils.AsyncTaskCancel(mTask);
    }

    private class LoadVideoTask extends AsyncTask<Void, Void, List<MediaInfo>> {

        @Override
        protected void onPostExecute(List<MediaInfo> result) {
            super.onPostExecute(result);
            loadVideoList(result);
        }

        @Override
        protected List<MediaInfo> doInBackground(Void... params) {
            return getMediaInfoList();
        }

    }

    /**
     * Type 1 opens Player, and types 2 and 8 open TvLivePlayer on tab 0, each with the item's URI
     * as data and the item in the "data" extra. Any other type builds no intent, so the click does
     * nothing.
     */
    private void startActivity(MediaInfo info) {

        Intent intent = null;
        switch (info.getType()) {
        case 1:
            intent = new Intent(this, Player.class);
            intent.setData(info.getUri());
            intent.putExtra("data", info);
            break;
        case 2:
        case 8:
            intent = new Intent(this, TvLivePlayer.class);
            intent.setData(info.getUri());
            intent.putExtra("data", info);
            intent.putExtra("tabIdx", 0);
            break;
        }
        
        if (intent != null) {
            startActivity(intent);
        }
    }

    protected abstract List<MediaInfo> getMediaInfoList();

    protected abstract void delete();
    
    
    protected abstract void emptyNotify();

    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            startActivity((MediaInfo) parent.getAdapter().getItem(position));
        }
    };

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.title:
                onBackPressed();
                break;
            case R.id.btn_delete:
                delete();
                break;
            }
        }
    };

    /**
     * Back does not finish this screen: it brings Home to the front and leaves this activity in
     * the task below it. Tapping the title does the same.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, Home.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    }

}
