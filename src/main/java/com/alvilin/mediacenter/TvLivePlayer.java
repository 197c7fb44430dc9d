/*
 * Plays a live TV stream full-screen and lists channels in swipeable tabs, one page per channel
 * type. onCreate sets up the player from the launching intent, then registers for channel types
 * with TvLoader. When the types arrive, mHandler builds the tabs and pages, and only then
 * registers for channel lists, so each list finds its page in mPageLayouts. Clicking a channel
 * swaps the TVInfo in the play list and schedules MSG_PLAY. onPrepare starts whatever path the
 * play list currently holds and records it as recently played.
 */
package com.alvilin.mediacenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alvilin.mediacenter.adapter.VirtualAdapter;
import com.alvilin.mediacenter.entity.ChannelType;
import com.alvilin.mediacenter.entity.MediaInfo;
import com.alvilin.mediacenter.entity.TVInfo;
import com.alvilin.mediacenter.entity.TVPlayList;
import com.alvilin.mediacenter.standout.activity.FloatVideo;
import com.alvilin.mediacenter.utils.FloatWindowUtils;
import com.alvilin.mediacenter.utils.MediaUtils;
import com.alvilin.mediacenter.utils.TvLoader;
import com.alvilin.mediacenter.view.PageLayout;
import com.alvilin.mediacenter.view.PlayerAdapterItemView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TvLivePlayer extends NPlayer implements
		TvLoader.ChannelTypeWatcher, TvLoader.ChannelWatcher {

	/**
	 * Holds the playing-marker image views currently set visible. getView adds the row whose path
	 * matches the current one, and a click hides every entry and clears the list before marking
	 * the new row.
	 */
	private List<ImageView> mPlayingDrawables = new ArrayList<ImageView>();

	private RelativeLayout mPromptNoData;

	/**
	 * Holds one page per channel type, filled by createTabs. onLoadChannel looks pages up here, so
	 * a channel list that arrives for a type without a page is dropped.
	 */
	private HashMap<ChannelType, PageLayout> mPageLayouts = new HashMap<ChannelType, PageLayout>();

	private TvLoader mTvLoader;

	private static final int MSG_CREATETABS = 0x100;

	private static final int MSG_NODATA = 0x101;

	/**
	 * Holds the channel type tag from the launching intent's "tag" extra. The page whose type has
	 * this tag scrolls to the intent's "position" extra once its channels load.
	 */
	private String mCurrentTag;

	/**
	 * Loader callbacks post here, so tab creation and the no-data prompt run on the thread that
	 * created the activity rather than directly inside the loader callback.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CREATETABS:
				@SuppressWarnings("unchecked")
				List<ChannelType> list = (List<ChannelType>) msg.obj;
				createTabs(list);
				break;
			case MSG_NODATA:
				mPromptNoData.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tvlive_player);

		mTvLoader = TvLoader.instance(this);

		init();

		mVlcVideoView.allowShowError(true);
		mVlcVideoView.setLiveTVFlag(true);

		// Registered after init, so any channel-type callback finds mPromptNoData and the tab
		// views already set up.
		mTvLoader.registerChannelTypeWatcher(this);
	}

	@Override
	protected void init() {
		super.init();
		mPromptNoData = (RelativeLayout) findViewById(R.id.prompt_no_data);

		Intent intent = getIntent();
		// The intent's data string is the stream path and the "data" extra is the TVInfo to show.
		// Both seed the play list that onPrepare plays from.
		mPlayList = new TVPlayList(intent.getDataString(), (TVInfo) intent
				.getParcelableExtra("data"));

		hideTimeSeekBar();
		mCurrentTag = intent.getStringExtra("tag");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both watchers are dropped so the loader stops calling into this activity. The channel
		// watcher is only registered once createTabs has run.
		mTvLoader.unregisterChannelTypeWatcher(this);
		mTvLoader.unregisterChannelWatcher(this);
		mPlayingDrawables.clear();
		mPageLayouts.clear();
	}

	@Override
	protected void onPrepare() {
		super.onPrepare();
		super.showLoading(0, 0);
		// Passes the current path, 0 and the play list's backup to the video view. stopPlay then
		// stores the channel as recently played and broadcasts the update.
		String path = mPlayList.getCurr();
		mVlcVideoView.setVideoURI(path, 0, mPlayList.getBackUp());
		mPlayName.setText(((TVPlayList) mPlayList).info.getName());
		stopPlay();
		MobclickAgent.onEvent(this, "tvlive", mPlayName.getText().toString());
	}

	@Override
	protected void goFloat() {
		// Reuses the launching intent, so its extras such as "data", "tag" and "tabIdx" travel to
		// FloatVideo, with position 0, the current URI and the TV video kind added.
		Intent intent = getIntent();
		intent.setClass(this, FloatVideo.class);
		Bundle data = new Bundle();
		data.putInt(FloatWindowUtils.VIDEO_POSITION_KEY, 0);
		data.putString(FloatWindowUtils.VIDEO_URI_KEY, mPlayList.getCurr());
		data.putInt(FloatWindowUtils.WHICH_VIDEO, FloatWindowUtils.TV_VIDEO);
		intent.putExtras(data);
		startActivity(intent);
	}

	/**
	 * Builds one tab and one page per channel type in list order, and tab i moves the pager to
	 * page i. With three types the strip becomes tab, divider, tab, divider, tab, because a
	 * divider follows every tab except the last.
	 */
	protected void createTabs(List<ChannelType> list) {
		mPromptNoData.setVisibility(View.GONE);
		int len = list.size();
		for (int i = 0; i < len; ++i) {
			ChannelType type = list.get(i);
			View tab = newTabView(type.tag);
			tab.setOnClickListener(new TabClickListener(mViewPager, i));
			mTabs.addView(tab);
			PageLayout pageLayout = (PageLayout) LayoutInflater.from(this)
					.inflate(R.layout.page_layout, null);
			mPageLayouts.put(type, pageLayout);
			pageLayout.init(type, new TVAdapter(this));
			pageLayout.setOnItemClickListener(itemClickListener);
			mViewPager.addView(pageLayout);
			if (i < len - 1)
				mTabs.addView(newTabDivider());
		}
		// Registered only now, after every page is in mPageLayouts, so the channel lists that
		// arrive can be placed on their pages.
		mTvLoader.registerChannelWatcher(this);
		ViewPager.OnPageChangeListener onPageChangeListener = new PageChangeListener(
				mTabs);
		mViewPager.setOnPageChangeListener(onPageChangeListener);
		// Calls the listener directly with the "tabIdx" extra, default 0, so the starting tab is
		// handled as if that page had been selected.
		onPageChangeListener.onPageSelected(getIntent().getIntExtra("tabIdx", 0));
	}

	private class TVAdapter extends VirtualAdapter<MediaInfo> {

		public TVAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TVInfo info = (TVInfo) getItem(position);
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.tvlive_playlist_item,
						parent, false);
			}
			convertView.setTag(info);
			((PlayerAdapterItemView) convertView).setThumbnail(mBitmapLoader,
					info);
			ImageView program = ((PlayerAdapterItemView) convertView)
					.getProgram();
			// Compares the row's path with the play list's current path. On a recycled view the
			// marker is set or cleared on every call, so an old mark does not linger.
			if (mPlayList.getCurr().equals(info.getPath())) {
				mPlayingDrawables.add(program);
				program.setVisibility(View.VISIBLE);
			} else {
				program.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			TVInfo info = (TVInfo) parent.getAdapter().getItem(position);
			// Clicking the channel that is already playing does nothing, so no restart is
			// scheduled.
			if (info.getPath().equals(mPlayList.getCurr())) {
				return;
			}

			if (!mPlayingDrawables.isEmpty()) {
				for (ImageView playingImage : mPlayingDrawables) {
					playingImage.setVisibility(View.GONE);
				}
				mPlayingDrawables.clear();
			}

			ImageView playing = (ImageView) view.findViewById(R.id.program);
			playing.setVisibility(View.VISIBLE);
			mPlayingDrawables.add(playing);

			((TVPlayList) mPlayList).setTvInfo(info);
			// Each click replaces any pending MSG_PLAY with a new one PLAY_DELAY (1000 ms) later.
			// Several clicks within a second leave only the last one pending.
			mH.removeMessages(MSG_PLAY);
			mH.sendEmptyMessageDelayed(MSG_PLAY, PLAY_DELAY);
		}
	};

	private void stopPlay() {
		// Stores the channel now in the play list into the recent list with the current time, then
		// broadcasts it.
		storeToRecent(((TVPlayList) mPlayList).info);
	}

	private void storeToRecent(TVInfo info) {
		long date = System.currentTimeMillis();
		MediaProvider mp = MediaProvider.InstanceOf(this);
		mp.storeToRecentFromTVLivePlayer(info, date);
		nofityUpdatePlayRecord(info, date);
	}

	private void nofityUpdatePlayRecord(TVInfo info, long date) {
		Intent intent = new Intent(
				"action.notify.playrecord_update");
		// The TVInfo gets a display string made of the last-play label plus the formatted date
		// before it is broadcast with "action.notify.playrecord_update".
		info.setLastDate(getString(R.string.text_last_play_time)
				+ MediaUtils.dateToString(date));
		intent.putExtra("info", info);
		sendBroadcast(intent);
	}

	@Override
	public void onLoadChannelType(List<ChannelType> list) {
		if (list != null && !list.isEmpty()) {
			// This tab build replaces any pending one. A delay of 0 still queues it on mHandler's
			// thread rather than running it here.
			mHandler.removeMessages(MSG_CREATETABS);
			mHandler.sendMessageDelayed(
					mHandler.obtainMessage(MSG_CREATETABS, list), 0);
		} else {
			// A null or empty list shows the no-data prompt instead. createTabs hides the prompt
			// again if types arrive later.
			mHandler.removeMessages(MSG_NODATA);
			mHandler.sendEmptyMessageDelayed(MSG_NODATA, 0);
		}
	}

	@Override
	public void onUpdateAllChannels() {
		// do nothing
	}

	@Override
	public void onLoadChannel(final ChannelType type, final List<TVInfo> list) {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				PageLayout pageLayout = mPageLayouts.get(type);
				// pageLayout is null when the type has no tab, for example when it was not in the
				// list given to createTabs.
				if (pageLayout != null) {
					pageLayout.loadChannel(type, list);
				}
				if (pageLayout != null && !list.isEmpty()) { // not empty
					setListViewSelection(type, pageLayout);
				}
			}

		}, 0);
	}

	private void setListViewSelection(ChannelType type, PageLayout pageLayout) {
		// Only the page whose tag matches the intent's "tag" extra jumps to the "position" extra,
		// default 0. With no tag, nothing is selected.
		if (mCurrentTag != null && type.tag.equals(mCurrentTag)) {
			int position = getIntent().getIntExtra(
					"position", 0);
			pageLayout.setSelection(position);
		}

	}
}
