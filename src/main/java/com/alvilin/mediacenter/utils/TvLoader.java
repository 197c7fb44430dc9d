/*
 * Keeps a process-wide cache of TV channel types and the channels in each type, fills it from a
 * remote type list, a channel data source and locally found custom channel files, and pushes
 * results to registered watcher callbacks. Most state changes and all watcher callbacks run on the
 * sTaskRunner thread. Network channel lists are fetched through AsyncTasks started from
 * mMainHandler, and their results are posted back to the task thread. Custom channels are built on
 * sCustomRunner and handed over by message. init() must run before loading, because it sets the
 * remote URLs and creates the data source that the loaders use.
 */
package com.alvilin.mediacenter.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.alvilin.mediacenter.MediaProvider;
import com.alvilin.mediacenter.entity.ChannelType;
import com.alvilin.mediacenter.entity.MediaInfo;
import com.alvilin.mediacenter.entity.TVInfo;
import com.alvilin.mediacenter.entity.VideoInfo;
import com.alvilin.tv.channel.datasource.impl.ChannelDataSourceImpl;
import com.alvilin.tv.channel.entity.Channel;
import com.alvilin.tv.channel.entity.Program;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TvLoader {

    /**
     * Result codes passed to OnSearchListener.onComplete: EMPTY when the search found no channel
     * types or was cancelled, HAVE_CHANNEL otherwise.
     */
    public static final int EMPTY = 0;
    public static final int TASK_WORKING = 1 << 1;
    public static final int HAVE_CHANNEL = 1;
    /**
     * Cache age handed to the channel data source, in milliseconds: 1000 * 60 * 60 * 24 =
     * 86,400,000, which is 24 hours; 0 is passed instead when a refresh is forced.
     */
    public static final int CACHE_TIME = 1000 * 60 * 60 * 24;

    /**
     * Extra type appended to every non-empty type list; its channels come from local custom files,
     * not from the network, and it is never retried through updateChannel.
     */
    public static final ChannelType CUSTOM_TYPE;

    private static final String CUSTOM_CHANNEL_ID = "-1";
    private static final String CUSTOM_CHANNEL_TAG = "自定义";
    private static final int MSG_LOADCUSTOMCHANNEL = 0x100;
    private static final int MSG_UPDATE_CHENNEL = MSG_LOADCUSTOMCHANNEL + 1;

    /**
     * Shared with SearchTask's background thread, so both collections are synchronized wrappers;
     * iterating them is not covered by that lock.
     */
    private static List<ChannelType> sChannelTypes = Collections.synchronizedList(new ArrayList<ChannelType>());
    private static Map<ChannelType, List<TVInfo>> sTVInfoMap = Collections.synchronizedMap(new TVInfoMap());

    private Context mContext;
    private static HandlerThread sTaskRunner = new HandlerThread("tvloader_task");
    private static HandlerThread sCustomRunner = new HandlerThread("custom_loader_task");
    /**
     * Runs on sTaskRunner: MSG_LOADCUSTOMCHANNEL installs a finished custom channel list and
     * notifies both channel and file watchers, and MSG_UPDATE_CHENNEL re-requests one type, with
     * arg1 != 0 meaning forced.
     */
    private Handler mTaskHandler = new Handler(sTaskRunner.getLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_LOADCUSTOMCHANNEL:
                RequestArguments arg = (RequestArguments) msg.obj;
                sTVInfoMap.put(arg.type, arg.list);
                mCustomFilePaths.addAll(arg.paths);
                loadChannels(arg.type);
                loadCustomFile(arg.paths);
                break;
            case MSG_UPDATE_CHENNEL:
                loadChannel((ChannelType) msg.obj, msg.arg1 != 0);
                break;
            }
        };
    };
    private AsyncTask mSearchTask;
    /**
     * Plain ArrayLists touched only on the task thread, which is why every register and unregister
     * method hops onto that thread first.
     */
    private List<ChannelWatcher> mChannelWatchers = new ArrayList<ChannelWatcher>();
    private List<ChannelTypeWatcher> mChannelTypeWatchers = new ArrayList<ChannelTypeWatcher>();
    private List<LocalVideoWatcher> mLocalVideoWatchers = new ArrayList<LocalVideoWatcher>();
    private List<CustomFileWatcher> mCustomFileWatchers = new ArrayList<CustomFileWatcher>();
    /**
     * Paths of the custom channel files from the last custom load; cleared at the start of every
     * custom reload and handed by reference to new CustomFileWatchers.
     */
    private List<String> mCustomFilePaths = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Bound to the looper of the thread that first calls instance(), which therefore must have
     * one; LoadChannelTask instances are started from this handler.
     */
    private Handler mMainHandler = new Handler();
    private Handler mCustomHandler = new Handler(sCustomRunner.getLooper());

    private static TvLoader mSelf;
    private ChannelDataSourceImpl mChannelDataSourceImpl;

    private TvLoader(Context context) {
        mContext = context;
    }

    /**
     * Lazily creates the single instance with the application context, so the caller's Context,
     * such as an Activity, is not retained.
     */
    public static TvLoader instance(Context context){
        if (mSelf == null) {
            synchronized (TvLoader.class) {
                if (mSelf == null)
                    mSelf = new TvLoader(context.getApplicationContext());
            }
        }
        return mSelf;
    }

    /**
     * Order matters: the URLs must be overridden before the data source is built and before
     * loadChannelType sends its first request.
     */
    public void init(){
        loadUri(mContext);
        mChannelDataSourceImpl = new ChannelDataSourceImpl(mContext);
        loadChannelType();
    }

    /**
     * Drops the stored paths and every pending runnable and message; the static threads keep
     * running and the singleton stays, so init() can be called again later.
     */
    public void destroy(){
        mCustomFilePaths.clear();
        mTaskHandler.removeCallbacksAndMessages(null);
        mCustomHandler.removeCallbacksAndMessages(null);
        mMainHandler.removeCallbacksAndMessages(null);
    }

    /*
     * 从友盟上获取最新的channel_uri/programs_uri/base_uri
     */
    private void loadUri(Context context){
        // Each URL keeps its built-in value unless the remote configuration returns a non-empty
        // string for the key.
        ChannelDataSourceImpl.CHANNEL_LIST_URL = getUmengConfigParams(mContext,"channel_uri",ChannelDataSourceImpl.CHANNEL_LIST_URL);
        ChannelDataSourceImpl.serverAddr = getUmengConfigParams(mContext,"programs_uri",ChannelDataSourceImpl.serverAddr);
        ChannelDataSourceImpl.baseUri =  getUmengConfigParams(mContext,"base_uri",ChannelDataSourceImpl.baseUri);
        ChannelDataSourceImpl.CUSTOM_URL = getUmengConfigParams(mContext, "custom_program_source",
                ChannelDataSourceImpl.CUSTOM_URL);
        ChannelDataSourceImpl.FORUM_URL = getUmengConfigParams(mContext, "forum_url",
                ChannelDataSourceImpl.FORUM_URL);
    }

    private static String getUmengConfigParams(Context context, String param, String defaultString) {
        String value = MobclickAgent.getConfigParams(context, param);
        // "".endsWith(value) is true only when value is the empty string, so an empty config value
        // falls back to defaultString.
        value = "".endsWith(value) ? defaultString : value;
        return value;
    }

    /**
     * Fetches serverAddr + "/type.json", a JSON object whose keys are numeric type ids and whose
     * values are type names; for example {"1":"News"} adds ChannelType("News", 1). On a non-200
     * response or a caught error, nothing more is added and the error is only logged.
     */
    private static void initType(List<ChannelType> list){
        InputStream is = null;
        try {
            URL url = new URL(ChannelDataSourceImpl.serverAddr + "/type.json");
            HttpURLConnection request = (HttpURLConnection)
                    url.openConnection();
            if (request.getResponseCode() == HttpURLConnection.HTTP_OK) {
                is = request.getInputStream();
                byte[] buf = new byte[1024];
                // Decoded once at the end, so a character split between two reads stays whole.
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                int ret = -1;
                while ((ret = is.read(buf)) != -1) {
                    out.write(buf, 0, ret);
                }
                // Bytes are decoded with the platform default charset.
                JSONObject jobject = new JSONObject(out.toString());
                Iterator<String> it = jobject.keys();

                while (it.hasNext()) {
                    String key = it.next();
                    ChannelType type = new ChannelType(jobject.getString(key),
                            Integer.parseInt(key));
                    list.add(type);
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            CloseUtils.closeIO(is);
        }
    }

    /**
     * Rebuilds the type list on the task thread and then starts loading every type; watchers
     * always get a fresh copy, even when the fetch produced no types.
     */
    public void loadChannelType(){
        mTaskHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                List<ChannelType> list = sChannelTypes;
                // sChannelTypes is cleared in place, so readers holding the shared list see it
                // empty until initType has refilled it.
                list.clear();
                initType(list);
                if (!list.isEmpty()) {
                    // The custom type is added only when the server returned at least one type;
                    // then sorting fixes its position by ChannelType's ordering.
                    list.add(CUSTOM_TYPE);

                    Collections.sort(list);

                    for (ChannelType type : list) {
                        if (type.equals(CUSTOM_TYPE)) {
                            // Resetting the flags and dropping the cached custom list forces
                            // loadCustomChannel to rebuild it, and lets watchers see a fresh load.
                            CUSTOM_TYPE.haveLoaded = false;
                            CUSTOM_TYPE.haveUpdate = false;
                            List<TVInfo> customChannels = sTVInfoMap.get(type);
                            if (customChannels != null)
                                sTVInfoMap.remove(type);
                            loadCustomChannel(type, true);
                        } else
                            loadChannelTask(type, false);
                    }
                }

                for (ChannelTypeWatcher watcher : mChannelTypeWatchers) {
                    watcher.onLoadChannelType(new ArrayList<ChannelType>(list));
                }
            }
        }, 0);
    }

    /**
     * Hops to mMainHandler's thread to start the AsyncTask; force passes a cache age of 0, which
     * makes LoadChannelTask refetch even when a list is already cached.
     */
    private void loadChannelTask(final ChannelType type, final boolean force){
        mMainHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (force) {
                    new LoadChannelTask(type).execute(0);
                } else {
                    new LoadChannelTask(type).execute(CACHE_TIME);
                }
            }
        }, 0);
    }

    /**
     * Public entry for reloading a single type; the custom type goes to the custom file path,
     * every other type goes to the network task.
     */
    public void loadChannel(final ChannelType type, final boolean force){
        mTaskHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (type.equals(TvLoader.CUSTOM_TYPE))
                    loadCustomChannel(type, force);
                else
                    loadChannelTask(type, force);
            }
        }, 0);
    }

    /**
     * Schedules one forced reload per type; haveUpdate guards against repeats and is reset only by
     * an empty fetch in loadTVInfos or by loadChannelType for the custom type.
     */
    private void updateChannel(ChannelType type){
        if (!type.haveUpdate) {
            type.haveUpdate = true;
            mTaskHandler.sendMessageDelayed(mTaskHandler.obtainMessage(
                    MSG_UPDATE_CHENNEL, 1, 0, type), 0);
        }
    }

    /**
     * Clears mCustomFilePaths at once, then rebuilds on sCustomRunner only if nothing is cached or
     * force is set; removing pending callbacks and pending MSG_LOADCUSTOMCHANNEL messages leaves
     * only the newest request to be delivered.
     */
    private void loadCustomChannel(final ChannelType type, boolean force){
        mCustomFilePaths.clear();
        List<TVInfo> customChannel = sTVInfoMap.get(type);
        if (customChannel == null || customChannel.isEmpty() || force) {
            mCustomHandler.removeCallbacksAndMessages(null);
            mCustomHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    List<TVInfo> customTVInfoList = MediaProvider
                            .InstanceOf(mContext).queryTVInfosByType(8);
                    List<String> paths = CustomChannelData.findCustomFilePaths();
                    List<TVInfo> list = CustomChannelData.getCustomChannels(
                            mContext, customTVInfoList, paths);

                    RequestArguments arg = new RequestArguments();
                    arg.list = list;
                    arg.type = type;
                    arg.paths = paths;
                    mTaskHandler.removeMessages(MSG_LOADCUSTOMCHANNEL);
                    mTaskHandler.obtainMessage(MSG_LOADCUSTOMCHANNEL, arg)
                            .sendToTarget();
                }
            }, 0);
        }
    }

    /**
     * Turns fetched Channel objects into TVInfo entries on the task thread; a non-empty result is
     * cached and announced, and an empty one goes to reloadChannels for a retry.
     */
    private void loadTVInfos(final List<Channel> channelList,final File dir,final ChannelType type){
        mTaskHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                List<TVInfo> tvInfos = new ArrayList<TVInfo>();
                MediaProvider mp = MediaProvider.InstanceOf(mContext);
                for (Channel channel : channelList) {
                    TVInfo info = new TVInfo(channel, 2);
                    info.setHD("HD".equals(channel.mode));
                    tvInfos.add(info);
                }

                if (!tvInfos.isEmpty()) {
                    // Set before loadChannels so that its updateChannel call does not immediately
                    // schedule another forced fetch of data that was just loaded.
                    type.haveUpdate = true;
                    mp.setTVDetailBatch(tvInfos, mContext);
                    sTVInfoMap.put(type, tvInfos);

                    loadChannels(type);
                } else {
                    // Cleared so that the updateChannel call in reloadChannels can schedule the
                    // retry.
                    type.haveUpdate = false;
                    reloadChannels(type);
                }
            }
        }, 0);
    }

    /**
     * Cache-hit path: announces the cached list, and loadChannels then triggers one forced network
     * refresh if this type has not been updated yet.
     */
    private void loadTVInfos(final ChannelType type){
        mTaskHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadChannels(type);
            }
        }, 0);
    }

    private void loadChannels(ChannelType type){
        loadChannelsToListView(type);
        if (!type.equals(CUSTOM_TYPE))
            updateChannel(type);
    }

    /**
     * Retries an empty fetch through updateChannel until updateCount exceeds 3, then announces
     * whatever is cached (possibly nothing). Starting from 0 this gives four forced retries: the
     * count goes 1, 2, 3, 4, and the fifth empty result is announced.
     */
    private void reloadChannels(ChannelType type){
        if (!type.equals(CUSTOM_TYPE)) {
            if (type.updateCount > 3) {
                loadChannelsToListView(type);
            }else {
                type.updateCount += 1;
                updateChannel(type);
            }
        }
    }

    /**
     * Marks the type loaded and sends its current list to every ChannelWatcher.
     */
    private void loadChannelsToListView(ChannelType type){
        type.haveLoaded = true;
        for (ChannelWatcher watcher : mChannelWatchers) {
            loadChannels(type, watcher);
        }
    }

    /**
     * Watchers receive a new list that holds the same TVInfo objects, with isLoadProgram reset on
     * each one; a missing or empty entry is reported as an empty list rather than skipped.
     */
    private void loadChannels(ChannelType type, ChannelWatcher watcher){
        List<TVInfo> list = sTVInfoMap.get(type);
        if (list != null && !list.isEmpty()) {
            for (TVInfo it : list)
                it.isLoadProgram = false;

            watcher.onLoadChannel(type, new ArrayList<TVInfo>(list));
        }else{
            watcher.onLoadChannel(type, new ArrayList<TVInfo>());
        }
    }

    /**
     * Applies the favourite state to every cached channel in every type whose name matches one in
     * list, then tells type watchers to refresh; does nothing before any types are loaded.
     */
    public void changeLiveTvFavStatus(final List<TVInfo> list, final int fav) {
        mTaskHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!sChannelTypes.isEmpty()) {
                    for (TVInfo info : list) {
                        for (ChannelType type : sChannelTypes)
                            setFav(type, info, fav);
                    }

                    for (ChannelTypeWatcher watcher : mChannelTypeWatchers) {
                        watcher.onUpdateAllChannels();
                    }
                }
            }
        }, 0);
    }

    /**
     * Updates only the types named in the channel's own type ids; channels with one or no type id
     * get no update here.
     */
    public void changeSameChannelFavStatus(final TVInfo info, final int fav){
        mTaskHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                List<ChannelType> tagList = getTagList(info);
                if (tagList != null) {
                    for (ChannelType type : tagList) {
                        setFav(type, info, fav);
                    }
                }
            }
        }, 0);
    }

    /**
     * Matches by name, so every same-named channel in the type changes; fav equal to 3584 marks it
     * favourite and any other value clears the mark.
     */
    private void setFav(ChannelType type, TVInfo info, int fav){
        List<TVInfo> list = sTVInfoMap.get(type);
        if (list != null && !list.isEmpty()) {
            for (TVInfo tvinfo : list) {
                if (tvinfo.getName().equals(info.getName())) {
                    tvinfo.setFav(fav == 3584);
                }
            }
        }
    }

    /**
     * Returns null unless the channel lists more than one type id. Entries that are not numbers
     * are logged and skipped through typeInt staying -1, and ids that are not positive or not
     * among the known types are dropped; for example ["1","x","5"] with known types 1 and 3 gives
     * [type 1].
     */
    private List<ChannelType> getTagList(TVInfo info){
        String[] channelType = info.getChannelTypes();
        if (channelType != null) {
            int len = channelType.length;
            if (len > 1) {
                List<ChannelType> list = new ArrayList<ChannelType>();
                for (int i = 0; i < len; i++) {
                    int typeInt = -1;
                    try {
                        typeInt = Integer.valueOf(channelType[i]);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    if (typeInt > 0) {
                        for (ChannelType type : sChannelTypes) {
                            if (typeInt == type.id) {
                                list.add(type);
                                break;
                            }
                        }
                    }
                }

                return list;
            }
        }

        return null;
    }

    /**
     * True only on the sTaskRunner thread, the one thread allowed to touch the watcher lists.
     */
    private boolean checkThreadId(){
        return Thread.currentThread().getId() == sTaskRunner.getId();
    }

    /**
     * If called off the task thread, reposts itself there. A new watcher gets the current types at
     * once, so it does not depend on the timing of loadChannelType; a duplicate registration is
     * ignored.
     */
    public void registerChannelTypeWatcher(final ChannelTypeWatcher watcher){
        if (checkThreadId()) {
            if (!mChannelTypeWatchers.contains(watcher)){
                mChannelTypeWatchers.add(watcher);
                watcher.onLoadChannelType(new ArrayList<ChannelType>(sChannelTypes));
            }
        } else {
            mTaskHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    registerChannelTypeWatcher(watcher);
                }
            }, 0);
        }

    }

    public void unregisterChannelTypeWatcher(final ChannelTypeWatcher watcher){
        if (checkThreadId()) {
            mChannelTypeWatchers.remove(watcher);
        } else {
            mTaskHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    unregisterChannelTypeWatcher(watcher);
                }
            }, 0);
        }
    }

    /**
     * A newly added watcher gets one onLoadChannel call per known type with the currently cached
     * list, so channels loaded before it registered are not missed.
     */
    public void registerChannelWatcher(final ChannelWatcher watcher){
        if (checkThreadId()) {
            if (!mChannelWatchers.contains(watcher)) {
                mChannelWatchers.add(watcher);
                List<ChannelType> types = sChannelTypes;
                for (ChannelType type : types) {
                    loadChannels(type, watcher);
                }
            }
        }else {
            mTaskHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    registerChannelWatcher(watcher);
                }
            }, 0);
        }
    }

    public void unregisterChannelWatcher(final ChannelWatcher watcher){
        if (checkThreadId()) {
            mChannelWatchers.remove(watcher);
        }else {
            mTaskHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    unregisterChannelWatcher(watcher);
                }
            }, 0);
        }
    }

    /**
     * The watcher receives the shared synchronized path list itself, not a copy, so a later reload
     * clears and refills the same list it holds.
     */
    public void registerCustomFileWatcher(final CustomFileWatcher watcher){
        if (checkThreadId()) {
            if (!mCustomFileWatchers.contains(watcher)) {
                mCustomFileWatchers.add(watcher);
                watcher.onLoadFiles(mCustomFilePaths);
            }
        }else {
            mTaskHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    registerCustomFileWatcher(watcher);
                }
            }, 0);
        }
    }

    public void unregisterCustomFileWatcher(final CustomFileWatcher watcher){
        if (checkThreadId()) {
            mCustomFileWatchers.remove(watcher);
        }else {
            mTaskHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    unregisterCustomFileWatcher(watcher);
                }
            }, 0);
        }
    }

    /**
     * Sends the paths from the latest custom load to every file watcher on the task thread.
     */
    private void loadCustomFile(List<String> paths){
        for (CustomFileWatcher watcher : mCustomFileWatchers) {
            watcher.onLoadFiles(paths);
        }
    }

    /**
     * Drops every VideoInfo whose file no longer exists on disk, deleting its "video" row by _id
     * as well, so watchers only see playable local videos; other MediaInfo kinds are kept
     * untouched.
     */
    private List<MediaInfo> getLocalVideosList(){
        MediaProvider mp = MediaProvider.InstanceOf(mContext);
        List<MediaInfo> list = mp.getAllVideoList(mContext, null);
        Iterator<MediaInfo> iterator = list.iterator();
        while (iterator.hasNext()){
            MediaInfo info = iterator.next();
            if (info instanceof VideoInfo){
                File file = new File(info.getPath());
                if (!file.exists()){
                    mp.delete("video", "_id = " + info.getId(), null);
                    iterator.remove();
                }
            }
        }
        return list;
    }

    /**
     * Builds the video list on the task thread and delivers it to the new watcher straight away.
     */
    public void registerLocalVideoWatcher(final LocalVideoWatcher watcher){
        if (checkThreadId()) {
            if (!mLocalVideoWatchers.contains(watcher)) {
                mLocalVideoWatchers.add(watcher);
                watcher.onInitLocalVideo(getLocalVideosList());
            }
        }else {
            mTaskHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    registerLocalVideoWatcher(watcher);
                }
            }, 0);
        }
    }

    public void unregisterLocalVideoWatcher(final LocalVideoWatcher watcher){
        if (checkThreadId()) {
            mLocalVideoWatchers.remove(watcher);
        }else {
            mTaskHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    unregisterLocalVideoWatcher(watcher);
                }
            }, 0);
        }
    }

    /**
     * Rebuilds the local video list once for each watcher, so a stale file can be pruned during
     * the first rebuild and be gone by the next.
     */
    public void changeLocalVideoFavStatus(){
        mTaskHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                for (LocalVideoWatcher watcher : mLocalVideoWatchers) {
                    watcher.onReloadAllVideos(getLocalVideosList());
                }
            }
        }, 0);
    }

    /**
     * Starts a new thread for each call; the listener is called on that background thread with the
     * data source's program list, which uses the cache directory and the 24-hour cache age.
     */
    public void loadProgram(final int channelId, final Date date,
            final onProgramLoaderListener listener) {
        Thread t = new Thread() {

            @Override
            public void run() {
                listener.onLoad(mChannelDataSourceImpl.getProgramList(
                        channelId, date, mContext.getCacheDir(), CACHE_TIME));
            }
        };

        t.start();
    }

    /**
     * Cancels the previous search through CloseUtils and starts a new SearchTask only when
     * CloseUtils.AsyncTaskExecutable allows it; the new task then becomes mSearchTask.
     */
    public void searching(String search, OnSearchListener l){
        CloseUtils.AsyncTaskCancel(mSearchTask);
        if (CloseUtils.AsyncTaskExecutable(mSearchTask)) {
            mSearchTask = new SearchTask(l).execute(search);
        }
    }

    /**
     * Clears custom channels from the database, announces an empty custom list to channel
     * watchers, then forces a rebuild from the files still on disk.
     */
    public void deleteCustomChannels(){
        mTaskHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MediaProvider mp = MediaProvider.InstanceOf(mContext);
                mp.deleteCustomChannels();
                mp.close();

                deleteChannels(CUSTOM_TYPE);

                loadCustomChannel(CUSTOM_TYPE, true);
            }
        }, 0);
    }

    /**
     * Watchers get an empty list for the type because its map entry was just removed.
     */
    private void deleteChannels(ChannelType type){
        sTVInfoMap.remove(type);
        type.haveLoaded = false;
        for (ChannelWatcher watcher : mChannelWatchers) {
            loadChannels(type, watcher);
        }
    }

    /**
     * Scans a snapshot of the types and their cached channel lists on a background thread,
     * publishing each match to the listener on the UI thread as it is found.
     */
    private class SearchTask extends AsyncTask<String, TVInfo, Integer>{
        private OnSearchListener mSearchListener;
        private String mSearch;
        public SearchTask(OnSearchListener l){
            mSearchListener = l;
        }

        @Override
        protected Integer doInBackground(String... params) {
            mSearch = params[0];
            // Copying the types lets loadChannelType clear and refill sChannelTypes while the
            // search is still running.
            List<ChannelType> list = new ArrayList<ChannelType>(sChannelTypes);
            if (!list.isEmpty()) {
                MediaProvider mp = MediaProvider.InstanceOf(mContext);
                for (ChannelType type : list) {
                    // Cancellation is checked before each type, before each list and before each
                    // channel, so a newer search stops this one quickly; a cancelled task returns
                    // EMPTY and onPostExecute is not called.
                    if (isCancelled())
                        return EMPTY;

                    List<TVInfo> tvInfos = sTVInfoMap.get(type);
                    if (tvInfos != null) {
                        if (isCancelled())
                            return EMPTY;

                        for (TVInfo info : tvInfos) {
                            if (isCancelled())
                                return EMPTY;

                            // Only the channel name is lowercased, so a query containing uppercase
                            // letters never matches; callers must pass a lowercase query.
                            String channelName = info.getName().toLowerCase();
                            if (channelName.contains(params[0])) {
                                info.setHD("HD".equals(info.mode));
                                mp.setTVDetail(info, mContext);
                                publishProgress(info);
                            }
                        }
                    }
                }

                // HAVE_CHANNEL means types existed to search, not that anything matched; a search
                // with zero matches still reports it.
                return HAVE_CHANNEL;
            }

            return EMPTY;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (mSearchListener != null)
                mSearchListener.onComplete(result);
        }

        @Override
        protected void onProgressUpdate(TVInfo... values) {
            if (mSearchListener != null)
                mSearchListener.onLoad(values[0], mSearch);
        }
    }

    public interface OnSearchListener{
        public void onLoad(TVInfo info, String search);
        public void onComplete(int status);
    }

    /**
     * The Integer argument is the cache age for the data source; 0 forces a fetch, and a non-empty
     * cached list with a non-zero age skips the network entirely.
     */
    private class LoadChannelTask extends AsyncTask<Integer, Void, Void>{
        private ChannelType mType;

        public LoadChannelTask(ChannelType type) {
            mType = type;
        }

        @Override
        protected Void doInBackground(Integer... times) {
            File dir = mContext.getCacheDir();
            List<TVInfo> tvInfos = sTVInfoMap.get(mType);
            if (tvInfos == null || tvInfos.isEmpty() || times[0] == 0) {
                // The blocking fetch runs on the AsyncTask's worker thread; turning the result
                // into TVInfo entries is then queued on the task thread.
                List<Channel> channelList = mChannelDataSourceImpl.getChannelList(dir, times[0], mType.id);
                loadTVInfos(channelList, dir, mType);
            } else {
                loadTVInfos(mType);
            }

            return null;
        }
    };

    public interface onProgramLoaderListener{
        public void onLoad(List<Program> list);
    }

    /**
     * Callbacks from TvLoader arrive on the task thread, so implementations that touch views must
     * post to the UI thread themselves.
     */
    public interface ChannelTypeWatcher{
        public void onLoadChannelType(List<ChannelType> list);

        public void onUpdateAllChannels();
    }

    public interface ChannelWatcher{
        public void onLoadChannel(ChannelType type, List<TVInfo> list);
    }

    public interface CustomFileWatcher{
        public void onLoadFiles(List<String> filePaths);
    }

    public interface LocalVideoWatcher{
        public void onInitLocalVideo(List<MediaInfo> list);
        public void onReloadAllVideos(List<MediaInfo> list);
    }

    static {
        sTaskRunner.start();
        sCustomRunner.start();
        // The custom type's id is -1, parsed from CUSTOM_CHANNEL_ID, so it cannot collide with the
        // server's ids; getTagList ignores ids that are not positive.
        CUSTOM_TYPE = new ChannelType(CUSTOM_CHANNEL_TAG,
                Integer.valueOf(CUSTOM_CHANNEL_ID));
    }

    /**
     * Carries one finished custom load from the sCustomRunner thread to the task thread inside a
     * MSG_LOADCUSTOMCHANNEL message.
     */
    private class RequestArguments{
        public List<TVInfo> list;
        public ChannelType type;
        public List<String> paths;
    }
}
