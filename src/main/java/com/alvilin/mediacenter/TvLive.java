/*
 * Shows live TV channels grouped by channel type, one swipeable tab per type, with search,
 * favourite toggling, per-tab refresh and deletion of custom channel files. The loader reports
 * back through the three watcher callbacks, and each callback forwards its work to mHandler as a
 * message or posted Runnable, so view changes happen inside handleMessage or that Runnable.
 * Channel types come first: a non-empty list leads to createTabs, which builds one PageLayout per
 * type and only then registers for channel results. onLoadChannel fills the matching page and
 * records the outcome in mLoadResults, which refresh clicks and tab changes read. mPageLayouts,
 * mLoadResults and mPaths are the state these paths share.
 */
package com.alvilin.mediacenter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.alvilin.mediacenter.adapter.TVAdapter;
import com.alvilin.mediacenter.entity.ChannelType;
import com.alvilin.mediacenter.entity.MediaInfo;
import com.alvilin.mediacenter.entity.TVInfo;
import com.alvilin.mediacenter.utils.TvLoader;
import com.alvilin.mediacenter.view.FileListView;
import com.alvilin.mediacenter.view.HeaderView;
import com.alvilin.mediacenter.view.PageLayout;
import com.alvilin.mediacenter.view.SearchBox;
import com.alvilin.mediacenter.view.SlideTab;
import com.alvilin.mediacenter.view.SlideViewPager;
import com.alvilin.mediacenter.view.TVListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TvLive extends NetWorkActivity implements TvLoader.ChannelTypeWatcher,
        TvLoader.ChannelWatcher, TvLoader.CustomFileWatcher {
    /**
     * What codes for mHandler; each case in handleMessage matches one of these.
     */
    private static final int MSG_SEARCH_CHANNEL = 256;
    private static final int MSG_LOADCHANNELTYPEFINISH = 257;
    private static final int MSG_NOTIFYADAPTER = 258;
    private static final int MSG_NODATA = 259;
    private static final int MSG_SHOWEMPTY = 260;
    private static final int MSG_UPDATE_LISTVIEW = 261;
    private static final int MSG_INIT_FILELISTVIEW = 262;
    
    /**
     * Per-type load states kept in mLoadResults. A type with no entry yet is treated like LOADING
     * by clickRefresh and mTabChange.
     */
    private static final int LOAD_SUCCESS = 512;
    private static final int LOAD_EMPTY = 513;
    private static final int LOADING = 514;
    
    private static int sTAB_WIDTH; // if NOT be set, always be wrap_content;
    /**
     * Delay in milliseconds for adapter refreshes and list invalidation; removing the pending
     * message before resending means bursts within this window collapse into one update.
     */
    private static final int NOTIFYADAPTER_TIME_DELAYED = 500;
    
    private RelativeLayout mProgressBarLayout;
    private SlideTab mTabHost;
    private SlideViewPager mViewPager;
    private LinearLayout mTabLayoutParent;
    private LinearLayout mTabLayout;
    private RelativeLayout mPromptNoData;
    private HeaderView mHeader;
    /**
     * Filled by addTab, one page per channel type, and looked up by type in onLoadChannel,
     * MSG_SHOWEMPTY and deleteCustomChannels.
     */
    private Map<ChannelType, PageLayout> mPageLayouts = new HashMap<ChannelType, PageLayout>();
    private TvLoader mTvLoader;
    /**
     * Custom channel file paths as last reported by onLoadFiles; null until then, and replaced by
     * the filtered list of existing files when the delete dialog opens.
     */
    private List<String> mPaths;
    private AlertDialog mDialog;

    private Map<ChannelType, Integer> mLoadResults = new HashMap<ChannelType, Integer>();
    
    private InputMethodManager mInputMgr;
    private SearchBox mSearchBox;
    private TVListView mSearchContent;
    private ArrayAdapter<MediaInfo> mSearchAdapter;
    private LinearLayout mSearchingLayout;
    /**
     * Lower-cased text of the latest search typed; SearchListener.onLoad ignores results whose
     * search string differs from it.
     */
    private String mSearch;
    /**
     * Set by the network callbacks; loadChannelFail reads it to skip the empty-list toast while
     * offline.
     */
    private boolean mNetWorkConnectFlag = true;
    
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case MSG_LOADCHANNELTYPEFINISH:
                // msg.obj is the non-empty list posted by onLoadChannelType.
                createTabs((List<ChannelType>) msg.obj);
                break;
            case MSG_NOTIFYADAPTER:
                notifyDataSetChanged();
                break;
            case MSG_NODATA:
                mProgressBarLayout.setVisibility(View.GONE);
                mPromptNoData.setVisibility(View.VISIBLE);
                mHeader.setVisibility(View.VISIBLE);
                break;
            case MSG_SHOWEMPTY:
                PageLayout pageLayout = mPageLayouts.get((ChannelType)msg.obj);
                pageLayout.showEmpty(true);
                break;
            case MSG_SEARCH_CHANNEL:
                // Reruns the query with the box's current text as is, without the lower-casing
                // that afterTextChanged applies.
                String search = mSearchBox.getSearch();
                searchChannel(search, mSearchAdapter);
                break;
            case MSG_UPDATE_LISTVIEW:
                ((PageLayout) msg.obj).invalidateViews();
                break;
            case MSG_INIT_FILELISTVIEW:
                // Only stores the paths; they are read later when the delete dialog is built.
                mPaths = (List<String>) msg.obj;
                break;
            default:
                break;
            }
        }
    };
    
    private final TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) { }

        @Override
        public void afterTextChanged(Editable s) {
            // Lower-cases the query and stores it in mSearch, so results for older queries can be
            // told apart in SearchListener.onLoad.
            String search = s.toString();
            if (search != null) {
                search = search.toLowerCase();
            }
            
            if (mSearchBox != null) {
                mSearch = search;
                searchChannel(search, mSearchAdapter);
            }
        }
    };
    
    /**
     * Shared by the header and by every TVAdapter, which receive it in initSearchView and addTab,
     * so fav and delete clicks can come from list rows as well as the header.
     */
    private final View.OnClickListener mOnClick = new View.OnClickListener() {

        public void onClick(View v) {
            final int id = v.getId();
            switch (id) {
            // While searching, a title click closes the search view and keyboard; otherwise there
            // is no break and control falls into the home case.
            case R.id.title:
                if (mSearchingLayout.getVisibility() == View.VISIBLE) {
                    hideSearchView();
                    hideInputMethod();
                    break;
                }
                // not searching: the title acts like the home button
            case R.id.home:
                onBackPressed();
                break;
            case R.id.search:
                showSearchView();
                break;
            case R.id.refresh:
                // Refresh is ignored while the search view is showing.
                if (mSearchingLayout.getVisibility() != View.VISIBLE) {
                    clickRefresh();
                }
                break;
            case R.id.delete:
                clickDelete();
                break;
            case R.id.fav:
                clickFav(v);
                break;
            default:
                break;
            }

        }
    };
    
    private boolean mInputMethodIsHide = true;
    /**
     * Infers whether the soft keyboard is up from the tab host's height: if it shrinks, say from
     * 700 to 400 px, the keyboard is taken as shown; any other change sets it back to hidden.
     * onKeyDown reads the flag.
     */
    private SlideTab.OnResizeListener mOnResize = new SlideTab.OnResizeListener() {

        public void OnResize(int w, int h, int oldw, int oldh) {
            if (h < oldh) {
                mInputMethodIsHide = false;
            } else {
                mInputMethodIsHide = true;
            }
        }
    };
    
    /**
     * Opens the player for the clicked row; the cast assumes every item in both page and search
     * adapters is a TVInfo.
     */
    private final AdapterView.OnItemClickListener mGoToPlayer = new AdapterView.OnItemClickListener() {

        @SuppressWarnings({ "unchecked", "rawtypes" })
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            startActivity(((TVInfo) parent.getAdapter().getItem(position)),
                    parent, position);
        }
    };
    
    /**
     * Views are bound before initEnv registers the loader watchers, so any callback already finds
     * them set.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab);
        initView();
        initEnv();
    }

    private void initView() {
        mProgressBarLayout = (RelativeLayout) findViewById(R.id.progressbarlayout);
        mTabLayoutParent = (LinearLayout) findViewById(R.id.tablayout);
        mPromptNoData = (RelativeLayout) findViewById(R.id.prompt_no_data);
        mHeader = (HeaderView) findViewById(R.id.header);
        // Tabs and header stay hidden until createTabs or MSG_NODATA reveals them.
        mTabLayoutParent.setVisibility(View.GONE);
        mHeader.setClickListener(mOnClick);
        mHeader.setTitle(R.string.text_tv_live);
        mHeader.setVisibility(View.GONE);
        mTabLayout = (LinearLayout) findViewById(R.id.tab_layout);
        initSearchView();
    }
    
    private void initSearchView() {
        mSearchingLayout = (LinearLayout) findViewById(R.id.searching_layout);
        mSearchBox = (SearchBox) findViewById(R.id.search_layout);
        mSearchBox.setListener(mTextWatcher);
        mSearchContent = (TVListView) findViewById(R.id.list_content);
        // Search results use their own adapter, separate from the per-tab adapters.
        mSearchAdapter = new TVAdapter(this, mOnClick);
        mSearchContent.init(null, mSearchAdapter);
        mSearchContent.setOnItemClickListener(mGoToPlayer);
    }

    private void initEnv() {
        // Only the type and file watchers are registered here; the channel watcher is added in
        // createTabs once pages exist for onLoadChannel to fill.
        mTvLoader = TvLoader.instance(this);
        mTvLoader.registerChannelTypeWatcher(this);
        mTvLoader.registerCustomFileWatcher(this);
        mInputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }
    
    @Override
    public void onLoadChannelType(List<ChannelType> channelType) {
        if (channelType == null || channelType.isEmpty()) {
            mHandler.removeMessages(MSG_NODATA);
            mHandler.sendEmptyMessageDelayed(MSG_NODATA, 0);
        } else {
            mHandler.removeMessages(MSG_LOADCHANNELTYPEFINISH);
            Message msg = mHandler.obtainMessage(MSG_LOADCHANNELTYPEFINISH, channelType);
            mHandler.sendMessageDelayed(msg, 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops all pending messages and posted Runnables before unregistering, so none of them
        // touches the views after destruction.
        mHandler.removeCallbacksAndMessages(null);
        mTvLoader.unregisterChannelTypeWatcher(this);
        mTvLoader.unregisterChannelWatcher(this);
        mTvLoader.unregisterCustomFileWatcher(this);
        closeDeleteCustomChannelsDialog();
    }

    /**
     * The dialog is offered only when the current page's list has at least one item.
     */
    private void clickDelete() {
        View view = mViewPager.getCurrentView();
        if (view instanceof PageLayout) {
            @SuppressWarnings({ "unchecked" })
            ListAdapter adapter = ((PageLayout) view).getAdapter();
            if (adapter.getCount() > 0) {
                showDeleteCustomChannelsDialog();
            }
        }
    }
    
    private void closeDeleteCustomChannelsDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }
    
    /**
     * Prunes mPaths to files still on disk before choosing the dialog. For example, with two
     * stored paths of which one was removed, a one-file list dialog appears; with both gone, or no
     * paths at all, the message-only dialog appears.
     */
    private void showDeleteCustomChannelsDialog() {
        if (mPaths != null && !mPaths.isEmpty()) {
            mPaths = getExistCustomFiles(mPaths);
            if (mPaths.isEmpty()) {
                showDeleteCustomChannelsDialog(false);
            } else {
                showDeleteCustomChannelsDialog(true);
            }
        } else {
           showDeleteCustomChannelsDialog(false);
        }
    }
    
    private List<String> getExistCustomFiles(List<String> paths) {
        List<String> list = new ArrayList<String>();
        for (String path : paths) {
            File file = new File(path);
            if (file.exists()) {
                list.add(path);
            }
        }
        return list;
    }
    
    /**
     * Any earlier dialog is dismissed first, so mDialog always refers to the one on screen.
     */
    private void showDeleteCustomChannelsDialog(boolean hasCustomFile) {
        closeDeleteCustomChannelsDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (hasCustomFile) {
            setViewInAlertDialog(builder);
        } else {
            setMessageInAlertDialog(builder);
        }
        // Cancel does nothing beyond the dialog's own dismissal.
        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) { }
        });
        mDialog = builder.show();
    }
    
    private void setViewInAlertDialog(AlertDialog.Builder builder) {
        final FileListView fileListView = (FileListView) LayoutInflater.from(this)
                .inflate(R.layout.layout_file_list, null);
        fileListView.init(mPaths);
        builder.setTitle(R.string.text_delete_title);
        builder.setView(fileListView);
        builder.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Custom channels are cleared only when deleteFiles reports true.
                if (fileListView.deleteFiles()) {
                    deleteCustomChannels();
                }
            }
        });
    }
    
    /**
     * With no files left to choose, confirming still clears the custom channels.
     */
    private void setMessageInAlertDialog(AlertDialog.Builder builder) {
        builder.setTitle(R.string.text_delete_title_nofiles);
        builder.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteCustomChannels();
            }
        });
    }

    /**
     * Marks the custom type LOADING so clickRefresh refuses a second request, and hides the custom
     * page's empty prompt while the loader works.
     */
    private void deleteCustomChannels() {
        mHeader.startRefresh();
        mLoadResults.put(TvLoader.CUSTOM_TYPE, LOADING);
        mPageLayouts.get(TvLoader.CUSTOM_TYPE).showEmpty(false);
        mTvLoader.deleteCustomChannels();
    }

    /**
     * Toggles: a selected view means the channel is a favourite, so the click clears it, otherwise
     * it marks it.
     */
    private void clickFav(View v) {
        int fav;
        if (v.isSelected()) {
            fav = 0;
        } else {
            // fav is FAV_ON when marking and 0 when clearing. The view's selected state and
            // TVInfo.setFav both follow fav == FAV_ON.
            fav = MediaProvider.FAV_ON;
        }

        // Without a TVInfo tag only the view's selected state changes.
        Object tag = v.getTag();
        if (tag instanceof TVInfo) {
            changeTVFav((TVInfo) tag, v.getContext(), fav);
        }
        v.setSelected(fav == MediaProvider.FAV_ON);
    }

    /**
     * Updates the in-memory item, persists the status through MediaProvider, then has the loader
     * apply it to the same channel in other lists.
     */
    private void changeTVFav(TVInfo tv, Context c, int fav) {
        tv.setFav(fav == MediaProvider.FAV_ON);
        MediaProvider.InstanceOf(this).storeLiveTVFavStatus(tv, fav);
        ChangeSameChannelFavStatus(tv, fav);
    }

    /**
     * With the no-data prompt up, the whole channel-type list is reloaded; otherwise only the
     * current tab's channels are.
     */
    private void clickRefresh() {
        if (mPromptNoData.getVisibility() == View.VISIBLE) {
            reloadChannelType();
        } else {
            View view = mViewPager.getCurrentView();
            if (view instanceof PageLayout) {
                ChannelType type = (ChannelType) view.getTag();
                // Null or LOADING means a load for this type is still pending, so the user gets a
                // toast and no second load starts.
                if (mLoadResults.get(type) == null 
                        || mLoadResults.get(type) == LOADING) {
                    mToast.show(R.string.text_task_working, Toast.LENGTH_SHORT, Gravity.TOP, 0, 0);
                    return;
                }
                if (type.equals(TvLoader.CUSTOM_TYPE)) {
                    ((PageLayout) view).showEmpty(false);
                }
                mLoadResults.put(type, LOADING);
                @SuppressWarnings({ "rawtypes", "unchecked" })
                TVAdapter adapter =  (TVAdapter) ((PageLayout) view).getAdapter();
                reloadChannel(type, true, adapter);
            }
        }

    }

    /**
     * Clears the adapter first so stale rows vanish while loading; force is passed straight to the
     * loader.
     */
    private void reloadChannel(ChannelType type, boolean force, TVAdapter adapter) {
        if (adapter != null) {
            adapter.clear();
        }
        mHeader.startRefresh();
        mTvLoader.loadChannel(type, force);
    }
    
    /**
     * Puts back the progress bar and hides header and prompt, as at start-up, until the loader
     * calls onLoadChannelType again.
     */
    private void reloadChannelType() {
        mProgressBarLayout.setVisibility(View.VISIBLE);
        mHeader.setVisibility(View.GONE);
        mPromptNoData.setVisibility(View.GONE);
        mTvLoader.loadChannelType();
    }

    /**
     * Rows from search results always pass tab index 0, while the tag is still the current tab's
     * tag.
     */
    public void startActivity(TVInfo data, View parent, int position) {
        Intent intent = new Intent(this, TvLivePlayer.class);
        intent.setData(data.getUri());
        intent.putExtra("data", data);
        if (parent == mSearchContent) {
            intent.putExtra("tabIdx", 0);
        } else {
            intent.putExtra("tabIdx", mTabHost.getCurrentTab());
        }
        intent.putExtra("position", position);
        intent.putExtra("tag", mTabHost.getCurrentTabTag());
        startActivity(intent);
        
    }

    /**
     * Runs once channel types arrive; swaps the progress bar for the tabs and builds the tab host,
     * pager and pages.
     */
    private void createTabs(List<ChannelType> types) {
        final int tabsLen = types.size();
		mProgressBarLayout.setVisibility(View.GONE);
        mPromptNoData.setVisibility(View.GONE);
        mTabLayoutParent.setVisibility(View.VISIBLE);
        mHeader.setVisibility(View.VISIBLE);
        mHeader.showSearchButton(true);
        final WindowManager wm = getWindowManager();
        final int width = wm.getDefaultDisplay().getWidth();
        // onLoadChannelType only posts MSG_LOADCHANNELTYPEFINISH for a non-empty list, so tabsLen
        // is at least 1 and this division is safe. For example, a 1280 px wide display with 4
        // types gives 320 px per tab.
        // This must be set before the addTab loop, because addTabToHost reads it to size each
        // title.
        sTAB_WIDTH = width / tabsLen;

        // TabHost.setup must run before addTab adds any tab spec.
        mTabHost = (SlideTab) findViewById(R.id.tabhost);
        mTabHost.setOnResizeListener(mOnResize);
        mTabHost.setup();
        mViewPager = (SlideViewPager) findViewById(R.id.content);
        // Swiping the pager selects the matching tab, and mTabChange moves the pager when a tab is
        // picked, keeping the two in step.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) { }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageSelected(int position) {
                mTabHost.setCurrentTab(position);
            }
        });
        // Place holder for virtual tab content
        LayoutInflater.from(this).inflate(R.layout.tab_content_virtual,
                mTabHost.getTabContentView(), true);
        for (int i = 0; i < tabsLen; i++) {
            addTab(types.get(i), i);
        }
        
        // Registered only after every page is in mPageLayouts, so onLoadChannel has a page to
        // fill.
        mTvLoader.registerChannelWatcher(TvLive.this);
        // The tab change listener is attached only after all tabs and pages are added.
        mTabHost.setOnTabChangedListener(mTabChange);
        mTabHost.setCurrentTab(0);
    }

    /**
     * Keeps pager and header in step with the selected tab: moves the pager, schedules a list
     * invalidate, shows the delete button only on the custom tab and shows the refresh spinner
     * while that type's result is absent or LOADING.
     */
    private TabHost.OnTabChangeListener mTabChange = new TabHost.OnTabChangeListener() {
        public void onTabChanged(String tabId) {
            int currIndex = mTabHost.getCurrentTab();

            mViewPager.setCurrentItem(currIndex);
            View view = mViewPager.getCurrentView();
            if (view instanceof PageLayout) {
                mHandler.removeMessages(MSG_UPDATE_LISTVIEW);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_UPDATE_LISTVIEW, view), 
                        NOTIFYADAPTER_TIME_DELAYED);
                ChannelType type = ((PageLayout) view).getChannelType();
                if (type.equals(TvLoader.CUSTOM_TYPE)) {
                    mHeader.showDeleteButton(true);
                } else {
                    mHeader.showDeleteButton(false);
                }
                Integer result = mLoadResults.get(type);
                if (result == null || result == LOADING) {
                    mHeader.startRefresh();
                } else {
                    mHeader.stopRefresh();
                }
            }
        }
    };

    /**
     * The tab and its page are added in the same call, so tab index and pager index line up. Each
     * page gets its own TVAdapter and is tagged with its type, which clickRefresh and stopRefresh
     * read back; the spinner starts because the channels are not loaded yet.
     */
    protected void addTab(ChannelType type, int position) {
        String text = type.tag;
        addTabToHost(text);
        PageLayout pageLayout = (PageLayout) LayoutInflater.from(this).inflate(
                R.layout.page_layout, null);
        mPageLayouts.put(type, pageLayout);
        pageLayout.setTag(type);
        @SuppressWarnings("unchecked")
        ArrayAdapter<MediaInfo> adapter = new TVAdapter(this, mOnClick);
        pageLayout.init(type, adapter);
        pageLayout.setOnItemClickListener(mGoToPlayer);
        mHeader.startRefresh();
        mViewPager.addView(pageLayout);
    }

    /**
     * The tab content is only the virtual placeholder; the real page lives in the pager. The tab
     * text doubles as the tab's tag.
     */
    private void addTabToHost(String text) {
        TabHost.TabSpec spec = mTabHost.newTabSpec(text).setContent(R.id.tab_virtual);
        final TextView view = (TextView) getLayoutInflater().inflate(R.layout.tab_template, null);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelOffset(R.dimen.tab_normal_textsize));
        if (sTAB_WIDTH > 0) {
            view.setWidth(sTAB_WIDTH);
        }
        spec.setIndicator(view);
        mTabHost.addTab(spec);
    }

    /**
     * The adapter refresh is delayed and coalesced, so several fav clicks within 500 ms lead to
     * one refresh of all pages.
     */
    public void ChangeSameChannelFavStatus(TVInfo tv, int fav) {
        mTvLoader.changeSameChannelFavStatus(tv, fav);
        mHandler.removeMessages(MSG_NOTIFYADAPTER);
        mHandler.sendEmptyMessageDelayed(MSG_NOTIFYADAPTER, NOTIFYADAPTER_TIME_DELAYED);
    }

    /**
     * Notifies every page's adapter, not just the visible one, since a favourite change can affect
     * channels on several tabs.
     */
    private void notifyDataSetChanged() {
        if (mPageLayouts != null) {
            List<PageLayout> pages = new ArrayList<PageLayout>(mPageLayouts.values());
            for (PageLayout view : pages) {
                @SuppressWarnings({ "unchecked", "rawtypes" })
                TVAdapter adapter = (TVAdapter) view.getAdapter();
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
    
    @Override
    public void onUpdateAllChannels() {
        mHandler.removeMessages(MSG_NOTIFYADAPTER);
        mHandler.sendEmptyMessage(MSG_NOTIFYADAPTER);
    }
    
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, Home.class).setFlags(
                Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    }
    
    public void hideInputMethod() {
        if (mInputMgr.isActive()) {
            final View view = getCurrentFocus();
            if (view != null) {
                mInputMgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && mSearchingLayout != null
                && mInputMethodIsHide && mSearchingLayout.getVisibility() == View.VISIBLE) {
            hideSearchView();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }
    
    private void showSearchView() {
        mTabLayout.setVisibility(View.GONE);
        mSearchingLayout.setVisibility(View.VISIBLE);
        mHeader.setViewTitle(R.string.search);
        mHeader.showSearchButton(false);
    }

    private void hideSearchView() {
        mTabLayout.setVisibility(View.VISIBLE);
        mSearchingLayout.setVisibility(View.GONE);
        mHeader.setViewTitle(R.string.text_tv_live);
        mHeader.showSearchButton(true);
    }
    
    /**
     * Reruns the current query after a page loads, but only while the search view is showing.
     */
    private void showResultSearched() {
        if (mSearchingLayout != null && mSearchingLayout.getVisibility() == View.VISIBLE) {
            mHandler.removeMessages(MSG_SEARCH_CHANNEL);
            mHandler.sendEmptyMessage(MSG_SEARCH_CHANNEL);
        }
    }
    
    /**
     * Null or whitespace-only input, for example "  ", matches the pattern and just clears the
     * results. Each real query gets a new SearchListener bound to the adapter.
     */
    private void searchChannel(String search, ArrayAdapter<MediaInfo> adapter) {
        if (search != null && !search.matches("\\s*")) {
            if (adapter != null) {
                adapter.clear();
                mTvLoader.searching(search, new SearchListener(adapter));
            }
        } else if (adapter != null){
            adapter.clear();
        }
    }
    
    /**
     * Collects results for one query into the adapter; automatic notify on change is turned off so
     * each add is followed by one explicit notify.
     */
    class SearchListener implements TvLoader.OnSearchListener {

        private ArrayAdapter<MediaInfo> mAdapter;
        
        public SearchListener(ArrayAdapter<MediaInfo> adapter) {
            mAdapter = adapter;
            mAdapter.setNotifyOnChange(false);
        }

        @Override
        public void onComplete(int result) {
            // HAVE_CHANNEL refreshes the list. EMPTY and TASK_WORKING only show a toast, and any
            // other value does nothing.
            switch (result) {
            case TvLoader.EMPTY:
                mToast.show(R.string.list_is_empty, Toast.LENGTH_SHORT, Gravity.TOP, 0, 0);
                break;
            case TvLoader.TASK_WORKING:
                mToast.show(R.string.text_task_working_search, Toast.LENGTH_SHORT, Gravity.TOP, 0, 0);
                break;
            case TvLoader.HAVE_CHANNEL:
                mAdapter.notifyDataSetChanged();
                break;
            }
        }

        @Override
        public void onLoad(TVInfo info, String search) {
            // Results for an outdated query are dropped: after typing "ne" then "new", late
            // results tagged "ne" are ignored.
            if (mSearch.equals(search)) {
                boolean eqFlag = false;
                final int count = mAdapter.getCount();
                // Linear scan using TVInfo.equals, so a channel already listed is not added twice.
                for (int i = 0; i < count; i++) {
                    if (info.equals(mAdapter.getItem(i))) {
                        eqFlag = true;   // find the equals tv
                    }
                }
                if (!eqFlag) {
                    mAdapter.add(info);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }
    
    @Override
    protected void onNetWorkDisconnect() {
        super.onNetWorkDisconnect();
        mNetWorkConnectFlag = false;
    }

    @Override
    protected void onNetWorkConnect() {
        super.onNetWorkConnect();
        mNetWorkConnectFlag = true;
    }

    @Override
    public void onLoadChannel(final ChannelType type, final List<TVInfo> allChannels) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PageLayout pageLayout = mPageLayouts.get(type);
                if (pageLayout != null) {
                    pageLayout.loadChannel(type, allChannels);
                    if (!allChannels.isEmpty()) {
                        loadChannelSuccess(type);
                    } else {
                        if (type.haveLoaded) {
                            loadChannelFail(type, pageLayout.getAdapter());
                        }
                        type.haveLoaded = true;
                    }
                    showResultSearched();
                }
            }
        }, 0);
    }

    /**
     * Records LOAD_EMPTY and stops the spinner before the early return, so both happen even
     * offline or on the custom tab.
     */
    private void loadChannelFail(ChannelType type, ListAdapter adapter) {
        allowShowEmpty(type);
        mLoadResults.put(type, LOAD_EMPTY);
        stopRefresh(type);
        // no prompt while offline or for custom channels.
        if (!mNetWorkConnectFlag || type.equals(TvLoader.CUSTOM_TYPE)) {
            return;
        }
        // The toast text is the type's tag followed by the empty-list string.
        if (adapter != null && adapter.getCount() <= 0) {
            mToast.show(type.tag + getString(R.string.list_is_empty), Toast.LENGTH_SHORT, Gravity.TOP, 0, 0);
        }
    }

    private void loadChannelSuccess(ChannelType type) {
        allowShowEmpty(type);
        mLoadResults.put(type, LOAD_SUCCESS);
        stopRefresh(type);
    }

    /**
     * The spinner stops only if the finished type is the page now showing; a load finishing on
     * another tab leaves it running.
     */
    private void stopRefresh(ChannelType type) {
        View view = mViewPager.getCurrentView();
        if (view instanceof PageLayout) {
            ChannelType channelType = (ChannelType)view.getTag();
            if (channelType.equals(type)) {
                mHeader.stopRefresh();
            }
        }
    }

    /**
     * Goes through MSG_SHOWEMPTY so the custom page's empty prompt is shown from the handler.
     */
    private void allowShowEmpty(ChannelType type) {
        if (type.equals(TvLoader.CUSTOM_TYPE)) {
            // only the custom channels page shows an empty prompt
            mHandler.removeMessages(MSG_SHOWEMPTY); 
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SHOWEMPTY, type), 0);
        }
    }

    @Override
    public void onLoadFiles(List<String> paths) {
        mHandler.removeMessages(MSG_INIT_FILELISTVIEW);
        mHandler.sendMessageDelayed(
                mHandler.obtainMessage(MSG_INIT_FILELISTVIEW, paths), 0);
    }

}
