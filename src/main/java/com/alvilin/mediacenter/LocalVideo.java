/*
 * Shows the device's local videos in a list, gathering them from the app's MediaProvider records,
 * the MediaStore and a walk of external storage. TvLoader watcher callbacks post the initial or
 * reloaded list to mHandler, which swaps it into mAdapter; if the initial list leaves the adapter
 * empty, a ScanTask is started. The scan runs off the main thread and appends its results in
 * onPostExecute. Tapping a row opens Player with every listed URI. Favourite changes come from the
 * row's fav button or from a playrecord_update broadcast, and onDestroy undoes the watcher, the
 * receiver and any running scan.
 */
package com.alvilin.mediacenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Video.Media;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alvilin.mediacenter.adapter.VideoAdapter;
import com.alvilin.mediacenter.entity.MediaInfo;
import com.alvilin.mediacenter.entity.VideoInfo;
import com.alvilin.mediacenter.utils.CloseUtils;
import com.alvilin.mediacenter.utils.MediaUtils;
import com.alvilin.mediacenter.utils.TvLoader;
import com.alvilin.mediacenter.view.HeaderView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalVideo extends BaseActivity implements TvLoader.LocalVideoWatcher {

    /**
     * Message codes for mHandler: the first shows the list in place of the progress bar and loads
     * the initial videos, the second only replaces the list contents.
     */
    private static final int MSG_SHOWLOCALVIEW = 0x100;
    private static final int MSG_RELOADALLVIDEOS = 0x101;

    private LinearLayout mLocalLayout;
    private HeaderView mHeader;
    private ListView mListView;
    private RelativeLayout mProgressbarLayout;

    private ScanTask mScanTask;

    private VideoAdapter mAdapter;

    /**
     * The no-argument Handler binds to the looper of the thread building the activity, so watcher
     * callbacks from any thread end up touching views on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_SHOWLOCALVIEW:
                mProgressbarLayout.setVisibility(View.GONE);
                mLocalLayout.setVisibility(View.VISIBLE);
                // If the list is null or empty, initLoadVideos falls back to a full scan.
                initLoadVideos((List<MediaInfo>) msg.obj);
                break;
            case MSG_RELOADALLVIDEOS:
                loadVideos((List<MediaInfo>)msg.obj);
            default:
                break;
            }
        }
    };

    private final OnItemClickListener mGoToPlayer = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent,
                View view, int position, long id) {
            // The row's item is handed to startActivity(MediaInfo), which opens Player rather than
            // a generic intent.
            startActivity((MediaInfo)parent.getAdapter().getItem(position));
        }
    };

    private final View.OnClickListener mOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch(v.getId()) {
            case R.id.home:
            case R.id.title:
                onBackPressed();
                break;

            case R.id.refresh:
                // A refresh starts a fresh scan only when CloseUtils reports mScanTask runnable;
                // otherwise the user gets a toast and the running scan carries on.
                if (CloseUtils.AsyncTaskExecutable(mScanTask)) {
                    startLoad();
                } else {
                    mToast.show(R.string.text_task_working, Toast.LENGTH_SHORT, Gravity.TOP,
                            0, 0);
                }
                break;
            case R.id.fav:
                clickFav(v);
                break;
            }
        }
    };

    BroadcastReceiver mPlayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only VideoInfo extras are handled; a missing "fav" extra counts as not favourite.
            final MediaInfo mediaInfo = intent.getParcelableExtra("info");
            if(mediaInfo instanceof VideoInfo) {
                boolean isFav = intent.getBooleanExtra("fav", false);
                ((VideoInfo)mediaInfo).setFav(isFav);
                // Removing and reinserting at the same index keeps the row in place while the
                // adapter redraws it with the new favourite flag. A video not listed is skipped.
                final VideoAdapter adapter = mAdapter;
                int pos = adapter.getPosition((VideoInfo)mediaInfo);
                if (pos < 0) {
                    return;
                }
                adapter.remove((VideoInfo)mediaInfo);
                adapter.insert((VideoInfo)mediaInfo, pos);
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_video);
        initView();
        // Registered after initView so that callbacks find mHandler's target views and mAdapter
        // already set.
        TvLoader.instance(this).registerLocalVideoWatcher(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a running scan before the receiver is removed and the adapter emptied, so no
        // scan keeps filling a list for a gone screen.
        TvLoader.instance(this).unregisterLocalVideoWatcher(this);
        stopLoad();
        unregisterReceiver(mPlayReceiver);
        mAdapter.clear();
    }

    protected void initView() {
        mLocalLayout = (LinearLayout) findViewById(R.id.local_layout);
        mProgressbarLayout = (RelativeLayout) findViewById(R.id.progressbarlayout);
        mLocalLayout.setVisibility(View.GONE);
        mHeader = (HeaderView) findViewById(R.id.header);
        mHeader.setClickListener(mOnClick);
        mHeader.setTitle(R.string.text_local_video);

        mListView = (ListView) findViewById(R.id.content);
        mListView.setOnItemClickListener(mGoToPlayer);

        mAdapter = new VideoAdapter(this, mOnClick);
        mListView.setAdapter(mAdapter);

        registerReceiver(mPlayReceiver, new IntentFilter("action.notify.playrecord_update"));
    }

    /**
     * A non-empty list from the watcher is shown as is; only an empty adapter afterwards triggers
     * a scan.
     */
    private void initLoadVideos(List<MediaInfo> list) {
        loadVideos(list);
        if (mAdapter.isEmpty()) {
            startLoad();
        }
    }

    /**
     * URIs are taken in adapter order, so the player receives the same sequence the user sees.
     */
    private List<Uri> getAllUriList() {
        ArrayList<Uri> list = new ArrayList<Uri>();
        VideoAdapter adapter = mAdapter;
        for(int i=0, count=adapter.getCount(); i<count; i++) {
            list.add(adapter.getItem(i).getUri());
        }
        return list;
    }

    public void startActivity(MediaInfo info) {
        final Intent intent = new Intent(this, Player.class);
        intent.setData(info.getUri());
        intent.putExtra("data", info);
        // Player gets the tapped item both as the intent data URI and as the "data" parcelable,
        // plus the whole list under the ShowAll key.
        intent.putParcelableArrayListExtra("com.alvilin.mediacenter.ShowAll", (ArrayList<Uri>) getAllUriList());
        startActivity(intent);
    }

    // MediaProvider.FAV_ON is the stored value for a favourite, 0 for none
    private void clickFav(View v) {
        Object object = v.getTag();
        // The new value is the opposite of the button's current state: a selected button gives 0
        // (unfavourite), an unselected one gives FAV_ON.
        int fav = v.isSelected() ? 0 : MediaProvider.FAV_ON;
        if(object instanceof VideoInfo) {
            changeVideoFav((VideoInfo)object, v.getContext(), fav);
        }
        // The button is flipped even when its tag is not a VideoInfo and nothing is stored.
        v.setSelected(fav == MediaProvider.FAV_ON);
    }

    private void changeVideoFav(VideoInfo info, Context context, int fav) {
        // The in-memory flag is updated before the provider write, so the row shows the new state
        // right away.
        info.setFav(fav == MediaProvider.FAV_ON);

        MediaProvider provider = MediaProvider.InstanceOf(this);
        provider.storeLocalVideoFavStatus(info, fav);

    }

    private void loadVideos(List<MediaInfo> infos) {
        // A null or empty list keeps whatever the adapter already holds instead of clearing it.
        if(infos == null || infos.isEmpty()) {
            return;
        }

        final VideoAdapter adapter = mAdapter;
        // Turning off change notification makes the clear and each add silent, leaving a single
        // notifyDataSetChanged to redraw once.
        adapter.setNotifyOnChange(false);
        adapter.clear();
        for(MediaInfo info : infos) {
            adapter.add((VideoInfo)info);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onReloadAllVideos(List<MediaInfo> infos) {
        // Dropping any pending reload message means only the newest list is applied when several
        // arrive before the handler runs.
        mHandler.removeMessages(MSG_RELOADALLVIDEOS);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_RELOADALLVIDEOS, infos), 0);
    }

    @Override
    public void onInitLocalVideo(List<MediaInfo> infos) {
        mHandler.removeMessages(MSG_SHOWLOCALVIEW);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SHOWLOCALVIEW, infos), 0);
    }

    private void startLoad() {
        // Any earlier scan is cancelled first; the adapter is cleared only when a new task is
        // actually started, since the results are appended to it.
        stopLoad();
        if (CloseUtils.AsyncTaskExecutable(mScanTask)) {
            mAdapter.clear();
            mScanTask = new ScanTask();
            mScanTask.execute();
            mHeader.startRefresh();
        }
    }

    private void stopLoad() {
        CloseUtils.AsyncTaskCancel(mScanTask);
    }

    private class ScanTask extends AsyncTask<String, VideoInfo, List<VideoInfo>> {

        @Override
        protected List<VideoInfo> doInBackground(String... params) {
            List<VideoInfo> videoList = new ArrayList<VideoInfo>();
            // Order matters: checkExists first deletes records whose files are gone and lists the
            // stored videos that still exist, and then findVideo only adds paths the provider does
            // not already return, so those stored videos are not listed twice.
            checkExists(LocalVideo.this, videoList);
            getViedoFromMideaStore(videoList);
            // The filesystem walk catches videos the MediaStore has not indexed; it starts at the
            // root of external storage.
            scan(Environment.getExternalStorageDirectory(), videoList);
            return videoList;
        }

        @Override
        protected void onPostExecute(List<VideoInfo> ret) {
            super.onPostExecute(ret);

            VideoAdapter adapter = mAdapter;
            // The toast is shown when nothing was found, but the loop still runs and the refresh
            // indicator is stopped either way.
            if (adapter == null || ret.isEmpty()) {
                mToast.show(R.string.list_is_empty, Toast.LENGTH_SHORT, Gravity.TOP, 0, 0);
            }

            adapter.setNotifyOnChange(false);
            for (VideoInfo info : ret) {
                adapter.add(info);
            }
            adapter.notifyDataSetChanged();
            // onPostExecute runs only for a task that was not cancelled.
            mHeader.stopRefresh();
        }

        private void getViedoFromMideaStore(List<VideoInfo> videoList) {
            final String PROJECTION[] = new String[] {
                    Media.DISPLAY_NAME, Media.DATA,  Media.SIZE,Media.DURATION,  };
            final Cursor c = MediaStore.Video.query(getContentResolver(),
                    Media.EXTERNAL_CONTENT_URI, PROJECTION);

            if (c != null) {
                // Cancellation is checked per row so a cancelled scan stops reading the cursor
                // early; the cursor is closed either way.
                while (c.moveToNext()) {
                    if (isCancelled()) {
                        break;
                    }
                    // Column indexes follow PROJECTION: 0 name, 1 path, 2 size, 3 duration.
                    findVideo(c.getString(0), c.getString(1),c.getLong(2),c.getInt(3), videoList);
                }
                c.close();
            }
        }

        private void checkExists(Context context, List<VideoInfo> videoList) {
            MediaProvider provider = MediaProvider.InstanceOf(context);
            List<MediaInfo> infos = provider.getAllVideoList(LocalVideo.this, null);
            // Each missing file's row is deleted with a where clause such as "_ID = 42", built
            // from the stored id.
            String whereClause = MediaProvider.VideoColumns._ID + " = ";
            for(MediaInfo info : infos) {
                File file = new File(info.getPath());
                if(!file.exists()) {
                    provider.delete(MediaProvider.TABLE_VIDEO, whereClause + info.getId(), null);
                } else {
                    videoList.add((VideoInfo)info);
                }
            }
        }

        private void scan(File file, List<VideoInfo> videoList) {
            // Hidden files and hidden directories, with everything under them, are skipped.
            if (file.isHidden()) {
                return;
            }
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                // listFiles returns null for a directory it cannot read, which ends that branch
                // instead of throwing.
                if (files == null) {
                    return;
                }
                for (File f : files) {
                    scan(f, videoList);
                }
            } else {
                checkFile(file, videoList);
            }
        }

        private void checkFile(File file, List<VideoInfo> videoList) {
            final String name = file.getName();

            if (MediaUtils.isVideo(name)) {
                // The file walk has no duration, so -1 is passed and stored as unknown.
                findVideo(file.getName(), file.getAbsolutePath(),file.length(),-1, videoList);
            }
        }

        private void findVideo(String name, String path, long size,int duration, List<VideoInfo> videoList) {
            MediaProvider provider = MediaProvider.InstanceOf(LocalVideo.this);
            final VideoInfo videoInfo = provider.getVideoInfo(LocalVideo.this, path);
            // Only paths the provider does not return get stored; a video found by both the
            // MediaStore query and the walk is stored once, provided the provider returns the
            // first stored record for that path.
            if (videoInfo == null) {
                int id = provider.storeLocalVideoToDatabase(LocalVideo.this, name, path, size, duration);
                // A negative id means the insert failed, and the video is then left out of the
                // list.
                if(id > -1) {
                    VideoInfo info = new VideoInfo(id, name, path);
                    info.setFav(false);
                    info.setLastSeek(-1);
                    info.setDuration(duration);
                    info.setSize(size);
                    videoList.add(info);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Home is brought to the front with REORDER_TO_FRONT instead of this activity finishing,
        // so the video screen stays on the back stack.
        startActivity(new Intent(this, Home.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    }
}
