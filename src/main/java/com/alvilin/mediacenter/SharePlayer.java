/*
 * Plays the videos linked from one Weibo post and shows the post's text, reposts and comments in
 * three swipeable pages under a tab strip. The post arrives as the "weibo" intent extra.
 * PrepareTask expands the short links in its text into video URLs in the background, and feeds
 * them to the inherited player through VideoList. RepostLoader and CommentLoader page in more
 * entries ten at a time, appending rows just above a trailing "get more" row. Posting a repost or
 * comment goes through ShareAction, and onActivityResult adds the returned item to the top of its
 * list and bumps the tab counters.
 */
package com.alvilin.mediacenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvilin.mediacenter.entity.PlayList;
import com.alvilin.mediacenter.share.IComment;
import com.alvilin.mediacenter.share.IUser;
import com.alvilin.mediacenter.share.IWeibo;
import com.alvilin.mediacenter.share.SinaComment;
import com.alvilin.mediacenter.share.SinaUtils;
import com.alvilin.mediacenter.share.SinaWeibo;
import com.alvilin.mediacenter.standout.activity.FloatVideo;
import com.alvilin.mediacenter.utils.BitmapLoader;
import com.alvilin.mediacenter.utils.CloseUtils;
import com.alvilin.mediacenter.utils.FloatWindowUtils;
import com.alvilin.mediacenter.utils.ParseUrl;
import com.alvilin.mediacenter.view.PostTextView;
import com.umeng.analytics.MobclickAgent;
import com.weibo.net.WeiboException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharePlayer extends NPlayer {

    private final static String TAG = "SharePlayer";
    /**
     * Result codes returned by the loaders' doInBackground; AbsLoader.onPostExecute maps
     * LOAD_ERROR and LOAD_EMPTY to a toast and does nothing extra for LOAD_OK.
     */
    private final static int LOAD_OK = 1;
    private final static int LOAD_ERROR = -1;
    private final static int LOAD_EMPTY = 0;

    /**
     * Tags given to the three tab views built in initTabs.
     */
    private static final String TAB_TAG_CONENT = "content";
    private static final String TAB_TAG_REPOST = "repost";
    private static final String TAB_TAG_COMMENT = "comment";

    /**
     * The post being played, read from the intent in onCreate; init, the loaders and every
     * ShareAction launch read it.
     */
    private IWeibo mWeibo;
    private BitmapLoader mBitmapLoader;
    /**
     * Containers for the repost and comment rows; each holds loaded rows followed by one "get
     * more" row, which must stay the last child.
     */
    private LinearLayout mRepostList;
    private LinearLayout mCommentList;
    /**
     * Loader instances are kept so a new load starts only when the previous one permits it, and so
     * onDestroy can cancel them.
     */
    private CommentLoader mCommentLoader;
    private RepostLoader mRepostLoader;
    private View mRepost;
    private View mComment;
    private PrepareTask mPrepareTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onEvent(SharePlayer.this, "sina_play");

        // mWeibo must be read before init(), because init builds the tabs from the post's repost
        // and comment counts and text.
        setContentView(R.layout.share_player);
        mWeibo = getIntent().getParcelableExtra("weibo");
        mBitmapLoader = new BitmapLoader(this, BitmapLoader.CACHE_MODE.CACHE_FILE);
        init();
        mContinuousPlay = true;
    }

    @Override
    protected void init() {
        super.init();
        // The header's repost and comment buttons open ShareAction with the action also used as
        // the request code, so onActivityResult receives the posted item.
        mRepost = mHeaderView.findViewById(R.id.repost);
        mComment = mHeaderView.findViewById(R.id.comment);
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SharePlayer.this, ShareAction.class);
                intent.putExtra("weibo", mWeibo);
                switch (v.getId()) {
                case R.id.repost:
                    intent.putExtra("action", ShareAction.ACTION_REPOST);
                    startActivityForResult(intent, ShareAction.ACTION_REPOST);
                    break;
                case R.id.comment:
                    intent.putExtra("action", ShareAction.ACTION_COMMENT);
                    startActivityForResult(intent, ShareAction.ACTION_COMMENT);
                    break;
                }
            }
        };
        mRepost.setOnClickListener(onClickListener);
        mComment.setOnClickListener(onClickListener);

        // Pages are added in the order text, reposts, comments, so ViewPager indices 0, 1 and 2
        // match the tab indices passed to the tab listeners.
        initTabs();
        ViewPager.OnPageChangeListener onPageChangeListener = new PageChangeListener(mTabs);
        mViewPager.setOnPageChangeListener(onPageChangeListener);
    }

    @Override
    public void onPrepare() {
        super.onPrepare();
        // With a play list already resolved, the current URI restarts at the seek bar position;
        // otherwise PrepareTask resolves the URLs first and starts playback itself from
        // onProgressUpdate.
        super.showLoading(0, 0);
        if (mPlayList != null) {
            mVlcVideoView.setVideoURI(mPlayList.getCurr(), mSeekBar.getProgress());
        } else {
            // A new PrepareTask is created only when CloseUtils.AsyncTaskExecutable accepts the
            // previous one, which keeps repeated prepares from stacking up resolution tasks.
            if (CloseUtils.AsyncTaskExecutable(mPrepareTask)) {
                mPrepareTask = new PrepareTask();
                mPrepareTask.execute();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A non-zero position carried in the latest intent is pushed into the seek bar, which
        // onPrepare then passes to setVideoURI as the start offset.
        final int position = getIntent().getIntExtra(FloatWindowUtils.VIDEO_POSITION_FLOAT, 0);
        if (position != 0) {
            mSeekBar.setProgress(position);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets onResume read the position from the newest intent
        // instead of the one that first launched the activity.
        setIntent(intent);
    }

    @Override
    protected void goFloat() {
        // The bundle records the playback position, the current URI and the SINA_VIDEO marker; it
        // reads mPlayList, so a play list must already exist.
        Bundle bundle = new Bundle();
        bundle.putInt(FloatWindowUtils.VIDEO_POSITION_KEY, mVlcVideoView.getCurrentPosition());
        bundle.putString(FloatWindowUtils.VIDEO_URI_KEY, mPlayList.getCurr());
        bundle.putInt(FloatWindowUtils.WHICH_VIDEO, FloatWindowUtils.SINA_VIDEO);

        mVlcVideoView.clear();
        // The launching intent is reused and retargeted, so its "weibo" extra goes to FloatVideo
        // along with the new bundle.
        Intent intent = getIntent();
        intent.setClass(this, FloatVideo.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    protected void playerError() {
        // Short URLs come from the post text, or from the reposted text when the post itself has
        // none; for example links a and b produce the text "a b " inserted into the error message.
        List<String> urls = ParseUrl.parse2ShortUrl(mWeibo.getText());
        if (urls.isEmpty()) {
            urls = ParseUrl.parse2ShortUrl(mWeibo.getRepostText());
        }
        if (!urls.isEmpty()) {
            String urlTxt = "";
            for (String url : urls) {
                urlTxt += (url + " ");
            }
            mPlayText.setText(String.format(getString(R.string.text_play_weibo_error1), urlTxt));
        }
        super.playerError();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CloseUtils.AsyncTaskCancel(mPrepareTask);
        CloseUtils.AsyncTaskCancel(mRepostLoader);
        CloseUtils.AsyncTaskCancel(mCommentLoader);
    }

    /**
     * Without getMore, only the first call loads, since after that mRepostLoader is no longer
     * null; tab clicks pass false and the "get more" row passes true.
     */
    private void getRepostList(boolean getMore) {
        if (mRepostLoader == null || getMore) {
            if (CloseUtils.AsyncTaskExecutable(mRepostLoader)) {
                mRepostLoader = new RepostLoader();
                mRepostLoader.execute();
            }
        }
    }

    /**
     * Same gating as getRepostList, applied to the comment loader.
     */
    private void getCommentList(boolean getMore) {
        if (mCommentLoader == null || getMore) {
            if (CloseUtils.AsyncTaskExecutable(mCommentLoader)) {
                mCommentLoader = new CommentLoader();
                mCommentLoader.execute();
            }
        }
    }

    /**
     * Wires the "get more" row of a list to its loader; the action selects repost or comment
     * loading.
     */
    private void initGetMore(ViewGroup parent, final int action) {
        View v = parent.findViewById(R.id.get_more);
        v.setTag(getString(R.string.text_comment));
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                View progress = v.findViewById(R.id.progress);
                // While the progress indicator is visible a load is already running, so further
                // clicks are ignored; AbsLoader.onPostExecute hides it again when the load ends.
                if (!progress.isShown()) {
                    v.findViewById(R.id.text).setVisibility(View.GONE);
                    progress.setVisibility(View.VISIBLE);
                    switch (action) {
                    case ShareAction.ACTION_REPOST:
                        getRepostList(true);
                        break;
                    case ShareAction.ACTION_COMMENT:
                        getCommentList(true);
                        break;
                    }
                }
            }
        });
    }

    private void initRepostList() {
        // The inflated layout supplies the parent container, which already holds the "get more"
        // row as its only child; the loaders rely on that child count of 1 meaning no items yet.
        View layout = getLayoutInflater().inflate(R.layout.layout_repost_comment_parent, null);
        mRepostList = (LinearLayout) layout.findViewById(R.id.parent);
        initGetMore(mRepostList, ShareAction.ACTION_REPOST);
        mViewPager.addView(layout);
    }

    private void initCommentList() {
        View layout = getLayoutInflater().inflate(R.layout.layout_repost_comment_parent, null);
        mCommentList = (LinearLayout) layout.findViewById(R.id.parent);
        initGetMore(mCommentList, ShareAction.ACTION_COMMENT);
        mViewPager.addView(layout);
    }

    private void initShareInfo() {
        // Builds page 0 with the author, post time, avatar, the post text and, when present, the
        // reposted post.
        View view = getLayoutInflater().inflate(R.layout.layout_share_detail_text, null);
        TextView userName = (TextView)view.findViewById(R.id.user_name);
        final IUser user = mWeibo.getUser();
        userName.setText(user.getUName());

        TextView postTime = (TextView)view.findViewById(R.id.post_time);
        postTime.setText(mWeibo.getCreateTime(this));

        final ImageView userProfile = (ImageView)view.findViewById(R.id.user_img);
        // getBitmap returns whatever bitmap is available now, which is set at once below; the
        // callback may deliver the image later, so it switches to the UI thread before touching
        // the view.
        final Bitmap bm = mBitmapLoader.getBitmap(user.getProfileUri(),
                null, userProfile.getWidth(), userProfile.getHeight(),
                new BitmapLoader.ILoadCallback() {

            @Override
            public void load(final Bitmap bitmap, ImageView view) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        userProfile.setImageBitmap(bitmap);
                    }
                });
            }
        });
        userProfile.setImageBitmap(bm);

        PostTextView postText = (PostTextView)view.findViewById(R.id.post_text);
        PostTextView repostText = (PostTextView)view.findViewById(R.id.repost_text);
        postText.setPostText(mWeibo);

        final IWeibo weibo = mWeibo.getRepostWeibo();
        // The repost block is shown only when the post wraps another post.
        if (weibo == null) {
            repostText.setVisibility(View.GONE);
        } else {
            repostText.setVisibility(View.VISIBLE);
            repostText.setRepostText(weibo);
        }
        mViewPager.addView(view);
    }

    private void initTabs() {
        initShareInfo();
        initRepostList();
        initCommentList();

        // Tab strip children end up as tab 0, divider 1, tab 2, divider 3, tab 4; the count
        // updates use getChildAt(2) and getChildAt(4) for that reason.
        View tab = newTabView(TAB_TAG_CONENT, getString(R.string.text_weibo_text));
        tab.setOnClickListener(new TabClickListener(mViewPager, 0));
        mTabs.addView(tab);
        mTabs.addView(newTabDivider());

        // The repost and comment tab labels carry the count, for example "label:12", rebuilt by
        // updateRepostCount and updateCommentCount.
        tab = newTabView(TAB_TAG_REPOST, getString(R.string.text_repost) + ":" + mWeibo.getRepostCount());
        tab.setOnClickListener(new RepostTabClickListener(1));
        mTabs.addView(tab);
        mTabs.addView(newTabDivider());

        tab = newTabView(TAB_TAG_COMMENT, getString(R.string.text_comment) + ":" + mWeibo.getCommentCount());
        tab.setOnClickListener(new CommentTabClickListener(2));
        mTabs.addView(tab);

        // The text tab starts selected to match the ViewPager's first page.
        mTabs.getChildAt(0).setSelected(true);
    }

    /**
     * Switches to the repost page and loads the first batch the first time it is opened.
     */
    private class RepostTabClickListener extends TabClickListener {

        public RepostTabClickListener(int index) {
            super(mViewPager, index);
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
            getRepostList(false);
        }
    }

    /**
     * Switches to the comment page and loads the first batch the first time it is opened.
     */
    private class CommentTabClickListener extends TabClickListener {

        public CommentTabClickListener(int index) {
            super(mViewPager, index);
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
            getCommentList(false);
        }
    }

    /**
     * Builds one repost row; the post is stored as the view tag so the click handler can repost it
     * and RepostLoader can read the id of the last row as the paging key.
     */
    private View createRepostView(IWeibo weibo) {
        View view = getLayoutInflater().inflate(R.layout.layout_repost_item, null);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SharePlayer.this, ShareAction.class);
                intent.putExtra("weibo", (IWeibo)v.getTag());
                intent.putExtra("action", ShareAction.ACTION_REPOST);
                startActivityForResult(intent, ShareAction.ACTION_REPOST);
            }
        });
        final ImageView userProfile = (ImageView)view.findViewById(R.id.user_img);
        TextView userName = (TextView)view.findViewById(R.id.user_name);
        TextView postTime = (TextView)view.findViewById(R.id.post_time);
        TextView postText = (TextView)view.findViewById(R.id.content);

        view.setTag(weibo);
        IUser user = weibo.getUser();
        // A row without a user keeps the layout's default name and avatar but still shows text and
        // time.
        if (user != null) {
            userName.setText(user.getUName());
            final Bitmap bm = mBitmapLoader.getBitmap(user.getProfileUri(),
                    null, userProfile.getWidth(), userProfile.getHeight(),
                    new BitmapLoader.ILoadCallback() {

                @Override
                public void load(final Bitmap bitmap, ImageView view) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            userProfile.setImageBitmap(bitmap);
                        }
                    });
                }
            });
            userProfile.setImageBitmap(bm);
        }
        postText.setText(weibo.getText());
        postTime.setText(weibo.getCreateTime(this));
        return view;
    }

    /**
     * Builds one comment row with the same layout as reposts; the comment is the tag, which
     * CommentLoader reads for paging and the click handler sends to ShareAction with the parent
     * post to reply.
     */
    private View createCommentView(IComment comment) {
        View view = getLayoutInflater().inflate(R.layout.layout_repost_item, null);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SharePlayer.this, ShareAction.class);
                intent.putExtra("weibo", mWeibo);
                intent.putExtra("comment", (IComment)v.getTag());
                intent.putExtra("action", ShareAction.ACTION_COMMENT);
                startActivityForResult(intent, ShareAction.ACTION_COMMENT);
            }
        });
        final ImageView userProfile = (ImageView)view.findViewById(R.id.user_img);
        TextView userName = (TextView)view.findViewById(R.id.user_name);
        TextView postTime = (TextView)view.findViewById(R.id.post_time);
        TextView postText = (TextView)view.findViewById(R.id.content);

        view.setTag(comment);
        IUser user = comment.getUser();
        if (user != null) {
            userName.setText(user.getUName());
            final Bitmap bm = mBitmapLoader.getBitmap(user.getProfileUri(),
                    null, userProfile.getWidth(), userProfile.getHeight(),
                    new BitmapLoader.ILoadCallback() {

                @Override
                public void load(final Bitmap bitmap, ImageView view) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            userProfile.setImageBitmap(bitmap);
                        }
                    });
                }
            });

            userProfile.setImageBitmap(bm);
        }
        postText.setText(comment.getText());
        postTime.setText(comment.getCreateTime(this));
        return view;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is the "action" extra, ShareAction.ACTION_REPOST or ACTION_COMMENT. New
        // items go to index 0, the top, and the count and tab label are bumped locally.
        if (data == null || resultCode == RESULT_CANCELED) {
            return;
        }
        // Repost and comment extras are checked independently, so one result can add to both
        // lists.
        IWeibo weibo = data.getParcelableExtra("repost");
        if (weibo != null) {
            mRepostList.addView(createRepostView(weibo), 0);
            mWeibo.setRepostCount(mWeibo.getRepostCount() + 1);
            // Child 2 of the tab strip is the repost tab label; the dividers sit at 1 and 3.
            updateRepostCount((TextView)mTabs.getChildAt(2));
        }
        IComment comment = data.getParcelableExtra("comment");
        if (comment != null) {
            mCommentList.addView(createCommentView(comment), 0);
            mWeibo.setCommentCount(mWeibo.getCommentCount() + 1);
            // Child 4 is the comment tab label.
            updateCommentCount((TextView)mTabs.getChildAt(4));
        }
    }

    private void updateCommentCount(TextView tv) {
        tv.setText(getString(R.string.text_comment) + ":" + mWeibo.getCommentCount());
    }

    private void updateRepostCount(TextView tv) {
        tv.setText(getString(R.string.text_repost) + ":" + mWeibo.getRepostCount());
    }

    /**
     * Shared result handling for both loaders; subclasses set viewParent before calling this
     * onPostExecute so it can reset that list's "get more" row.
     */
    private abstract class AbsLoader<Params, Progress> extends AsyncTask<Params, Progress, Integer> {
        protected ViewGroup viewParent;

        @Override
        protected void onPostExecute(Integer result) {
            switch (result) {
            case LOAD_OK:
                break;
            case LOAD_ERROR:
                mToast.show(R.string.text_update_data_error, Toast.LENGTH_SHORT, Gravity.TOP, 0, 0);
                break;
            case LOAD_EMPTY:
                mToast.show(R.string.text_update_data_empty, Toast.LENGTH_SHORT, Gravity.TOP, 0, 0);
                break;
            }
            if (viewParent != null) {
                // The "get more" row is always the last child, so its text is shown again and its
                // progress hidden whatever the result.
                View getMore = viewParent.getChildAt(viewParent.getChildCount() - 1);
                getMore.findViewById(R.id.text).setVisibility(View.VISIBLE);
                getMore.findViewById(R.id.progress).setVisibility(View.GONE);
            }
        }
    }

    private final class RepostLoader extends AbsLoader<Void, IWeibo> {

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                boolean hasArray = false;
                String maxid = "0";
                // A child count of 1 means only the "get more" row exists and paging starts at id
                // "0"; otherwise the row at count minus 2 is the last loaded repost, for example
                // index 2 when three reposts plus the row give 4 children.
                if (mRepostList.getChildCount() != 1) {
                    hasArray = true;
                    IWeibo weibo = (IWeibo) mRepostList.getChildAt(mRepostList.getChildCount() - 2).getTag();
                    if (weibo == null) {
                        return LOAD_ERROR;
                    }
                    maxid = weibo.getId();
                }
                // Requests up to 10 entries from maxid; this runs on the background thread.
                JSONObject jObject = new JSONObject(mWeibo.getRepostList(SharePlayer.this, maxid, 10));

                String total_number = jObject.getString("total_number");
                // A server total that differs from the stored count replaces it, and the tab label
                // is rewritten on the UI thread since views cannot be touched here.
                if (Integer.parseInt(total_number) != mWeibo.getRepostCount()) {
                    mWeibo.setRepostCount(Integer.parseInt(total_number));
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            updateRepostCount((TextView)mTabs.getChildAt(2));
                        }
                    });
                }

                JSONArray jArray = jObject.getJSONArray("reposts");
                int len = jArray.length();
               // When paging from an existing row the code treats the first returned entry as that
               // row and skips it, so a one-entry reply counts as empty; for example 10 returned
               // entries add 9 rows.
               if (len == (hasArray ? 1 : 0)) {
                   return LOAD_EMPTY;
               }
                for (int i = hasArray ? 1 : 0; i < len; i++) {
                    IWeibo weibo = new SinaWeibo(jArray.getJSONObject(i));
                    // Each parsed repost goes to onProgressUpdate, which adds the row on the UI
                    // thread.
                    publishProgress(weibo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return LOAD_ERROR;
            } catch (Exception e) {
                e.printStackTrace();
                return LOAD_ERROR;
            }
            return LOAD_OK;
        }

        @Override
        protected void onProgressUpdate(IWeibo... values) {
            super.onProgressUpdate(values);
            // Inserting at count minus 1 places the new row just above the "get more" row, keeping
            // that row last.
            mRepostList.addView(createRepostView(values[0]), mRepostList.getChildCount() - 1);
        }

        @Override
        protected void onPostExecute(Integer result) {
            viewParent = mRepostList;
            super.onPostExecute(result);
        }
    }

    private final class CommentLoader extends AbsLoader<Void, IComment> {

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                boolean hasArray = false;
                String maxid = "0";
                // Same paging as RepostLoader: a single child means no comments yet, otherwise the
                // comment at count minus 2 supplies the id to continue from.
                if (mCommentList.getChildCount() != 1) {
                    hasArray = true;
                    IComment comment = (IComment) mCommentList.getChildAt(mCommentList.getChildCount() - 2).getTag();
                    if (comment == null) {
                        return LOAD_ERROR;
                    }
                    maxid = comment.getId();
                }
                JSONObject jObject = new JSONObject(mWeibo.getCommentList(SharePlayer.this, maxid, 10));

                String total_number = jObject.getString("total_number");
                // A changed server total updates the stored comment count and, on the UI thread,
                // tab child 4.
                if (Integer.parseInt(total_number) != mWeibo.getCommentCount()) {
                    mWeibo.setCommentCount(Integer.parseInt(total_number));
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            updateCommentCount((TextView)mTabs.getChildAt(4));
                        }
                    });
                }

                JSONArray jArray = jObject.getJSONArray("comments");
                int len = jArray.length();
               // The first entry of a follow-up page is treated as the last shown comment and
               // skipped, so one entry means nothing new.
               if (len == (hasArray ? 1 : 0)) {
                   return LOAD_EMPTY;
               }
                for (int i = hasArray ? 1 : 0; i < len; i++) {
                    IComment comment = new SinaComment(jArray.getJSONObject(i));
                    publishProgress(comment);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return LOAD_ERROR;
            } catch (Exception e) {
                e.printStackTrace();
                return LOAD_ERROR;
            }
            return LOAD_OK;
        }

        @Override
        protected void onProgressUpdate(IComment... values) {
            super.onProgressUpdate(values);
            // New comment rows are inserted just above the trailing "get more" row.
            mCommentList.addView(createCommentView(values[0]), mCommentList.getChildCount() - 1);
        }

        @Override
        protected void onPostExecute(Integer result) {
            viewParent = mCommentList;
            super.onPostExecute(result);
        }
    }

    /**
     * Play list over resolved video URLs that only moves forward; update swaps in a longer list
     * while keeping the current index.
     */
    private final class VideoList extends PlayList<String> {

        public VideoList(List<String> list) {
            // The first URL becomes the current one, so the list passed in must be non-empty;
            // PrepareTask only publishes non-empty lists.
            super(list, list.get(0));
        }

        public void update(List<String> list) {
            this.mList = list;
        }

        @Override
        public String getNext() {
            String uri = null;
            if (mList != null) {
                // Advancing past the end clamps the index back to the last entry and returns null;
                // for example with 3 URLs and index 2, the index goes to 3, returns to 2, and null
                // comes back.
                mCurrIndex++;
                if (mCurrIndex >= mList.size()) {
                    mCurrIndex = mList.size()-1;
                } else {
                    // Inside the range the new URL becomes the current one and is returned.
                    mUri = mList.get(mCurrIndex);
                    uri = mUri;
                }
            }
            return uri;
        }

        @Override
        public String getPrev() {
            // No backward navigation: getPrev always yields null.
            return null;
        }

        @Override
        public List<String> getBackUp() {
            return null;
        }
    }

    /**
     * Resolves the post's short links into playable video URLs and starts playback as soon as the
     * first one is found.
     */
    class PrepareTask extends AsyncTask<Void, List<String>, List<String>> {

        @Override
        protected List<String> doInBackground(Void... params) {
            List<String> playList = new ArrayList<String>();
            // The post text and the reposted text are joined so links in either one are collected
            // in one pass.
            List<String> allShortUrl = ParseUrl.parse2ShortUrl(mWeibo.getText() + mWeibo.getRepostText());
            for (String maybeShortUrl : allShortUrl) {
                String ret = null;
                try {
                    // A short URL that fails to expand is skipped, and the rest are still tried.
                    ret = SinaUtils.short2Len(SharePlayer.this, maybeShortUrl);
                } catch (WeiboException e) {
                    e.printStackTrace();
                    continue;
                }

                try {
                    JSONObject jobject = new JSONObject(ret);
                    JSONArray jarray = jobject.getJSONArray("urls");
                    int len = jarray.length();
                    for (int i = 0; i<len; i++) {
                        JSONObject j = jarray.getJSONObject(i);
                        String long_url = j.getString("url_long");
                        String type = j.getString("type");
                        // Only entries whose type is "1" are parsed for video URLs; a failure to
                        // fetch one page leaves the list as it was.
                        if ("1".equals(type)) { // 视频
                            try {
                                playList.addAll(ParseUrl.parse2Videos(long_url));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // A copy is published so the UI thread keeps its own list while this
                        // thread goes on adding to playList; a snapshot is sent after every entry
                        // once any URL exists.
                        if (!playList.isEmpty()) {
                            publishProgress(new ArrayList<String>(playList));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return playList;
        }

        @Override
        protected void onProgressUpdate(List<String>... result) {
            super.onProgressUpdate(result);
            // The first snapshot creates the play list and starts playback at the seek bar
            // position; later snapshots only replace its list, so playback is not restarted.
            if (mPlayList == null) {
                mPlayList = new VideoList(result[0]);
                mVlcVideoView.setVideoURI(mPlayList.getCurr(), mSeekBar.getProgress());
            } else {
                ((VideoList) mPlayList).update(result[0]);
            }
        }

        @Override
        protected void onPostExecute(List<String> result) {
            super.onPostExecute(result);
            // When no video URL was found at all, the inherited error path runs.
            if (result == null || result.isEmpty()) {
                onError(null, 0, 0);
            }
        }
    }
}
