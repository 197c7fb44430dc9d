/*
 * Lists videos from the signed-in user's Weibo home timeline. onCreate restores a stored token;
 * without one, signing in is left to the authenticate button. Both paths end in load, which runs
 * TimelineTask in the background to fetch up to 50 posts and keep only those whose short links
 * expand to a video. mWeibos is the one list that the task's result replaces and that WeiboAdapter
 * reads. An auth error code from the service clears the stored token and brings the sign-in view
 * back.
 */
package com.alvilin.mediacenter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvilin.mediacenter.share.IWeibo;
import com.alvilin.mediacenter.share.SinaUtils;
import com.alvilin.mediacenter.share.SinaWeibo;
import com.alvilin.mediacenter.utils.CloseUtils;
import com.alvilin.mediacenter.utils.ParseUrl;
import com.alvilin.mediacenter.utils.StatisticsUtils;
import com.alvilin.mediacenter.view.PostTextView;
import com.umeng.analytics.MobclickAgent;
import com.weibo.net.Token;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboDialogListener;
import com.weibo.net.WeiboException;
import com.weibo.net.WeiboParameters;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Weibo video share: without a valid stored token it offers sign-in through the Weibo SDK; signed in,
 * it lists the timeline's posts whose short links expand to a video, and a row opens SharePlayer with
 * the post as the "weibo" extra.
 */
public class SinaShare extends BaseActivity {
    /**
     * Keys in the private "sina" preferences: the access token, and its expiry as an absolute time
     * in ms.
     */
    private static final String PREF_TOKEN = "token";
    private static final String PREF_EXPIRES = "expires";

    private View mLogin;
    private View mProgress;
    private final List<IWeibo> mWeibos = new ArrayList<IWeibo>();
    private BaseAdapter mAdapter;
    /**
     * The timeline task last started. load checks it before starting another, and onDestroy hands
     * it to CloseUtils.AsyncTaskCancel.
     */
    private TimelineTask mTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share);
        mLogin = findViewById(R.id.login);
        mProgress = findViewById(R.id.pb_authorize);
        findViewById(R.id.authenticate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                authenticate();
            }
        });
        ListView list = (ListView) findViewById(R.id.listview);
        mAdapter = new WeiboAdapter();
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // SharePlayer reads the post back with getParcelableExtra("weibo").
                Intent intent = new Intent(SinaShare.this, SharePlayer.class);
                intent.putExtra("weibo", mWeibos.get(position));
                startActivity(intent);
            }
        });

        SharedPreferences sp = getSharedPreferences("sina", MODE_PRIVATE);
        String token = sp.getString(PREF_TOKEN, null);
        // A stored token is used only while now is before its expiry. A missing expiry reads as 0,
        // so the check fails and the sign-in view stays as the layout shows it.
        if (token != null && System.currentTimeMillis() < sp.getLong(PREF_EXPIRES, 0)) {
            Weibo.getInstance().setAccessToken(new Token(token));
            load();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from SharePlayer the counts may have changed.
        if (mLogin.getVisibility() != View.VISIBLE) {
            load();
        }
    }

    @Override
    protected void onDestroy() {
        CloseUtils.AsyncTaskCancel(mTask);
        super.onDestroy();
    }

    private void authenticate() {
        mProgress.setVisibility(View.VISIBLE);
        Weibo.getInstance().authorize(this, new WeiboDialogListener() {
            @Override
            public void onComplete(Bundle values) {
                MobclickAgent.onEvent(SinaShare.this, StatisticsUtils.EVENT_SINA_AUTHENTICATE);
                // expires_in comes in seconds: "86400" gives 86,400,000 ms, stored as now plus one
                // day, which is the bound onCreate checks.
                long expires = Long.parseLong(values.getString("expires_in")) * 1000;
                getSharedPreferences("sina", MODE_PRIVATE).edit()
                        .putString(PREF_TOKEN, values.getString("access_token"))
                        .putLong(PREF_EXPIRES, System.currentTimeMillis() + expires).commit();
                load();
            }
        });
    }

    /**
     * Hides sign-in and shows progress at once. A new task starts only when
     * CloseUtils.AsyncTaskExecutable accepts the current mTask (null on the first load); otherwise
     * no task starts and mTask stays as it is.
     */
    private void load() {
        mLogin.setVisibility(View.GONE);
        mProgress.setVisibility(View.VISIBLE);
        if (CloseUtils.AsyncTaskExecutable(mTask)) {
            mTask = new TimelineTask();
            mTask.execute();
        }
    }

    /** Adds to the post's video list the long URL of each of its short links that expands to a video. */
    private boolean findVideos(IWeibo weibo) {
        // Runs on TimelineTask's background thread. The post's own text and its repost's text are
        // searched together, and each short link found costs one expand request.
        for (String shortUrl : ParseUrl.parse2ShortUrl(weibo.getText() + weibo.getRepostText())) {
            // A link whose expansion or reply fails is skipped, and the post's other links are
            // still tried.
            try {
                JSONArray urls = new JSONObject(SinaUtils.short2Len(this, shortUrl)).getJSONArray("urls");
                for (int i = 0; i < urls.length(); i++) {
                    if ("1".equals(urls.getJSONObject(i).getString("type"))) {
                        weibo.getVideo().add(urls.getJSONObject(i).getString("url_long"));
                    }
                }
            } catch (WeiboException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // True when the post's video list holds at least one URL; this decides whether the
        // timeline keeps the post.
        return !weibo.getVideo().isEmpty();
    }

    private class TimelineTask extends AsyncTask<Void, Void, List<IWeibo>> {
        /**
         * The Weibo status code of the failed request. It stays 0 when the failure was a JSON
         * parse error, which onPostExecute shows as a network failure.
         */
        private int mError;

        @Override
        protected List<IWeibo> doInBackground(Void... params) {
            WeiboParameters bundle = new WeiboParameters();
            bundle.add("source", Weibo.getAppKey());
            // At most 50 posts are fetched and examined per load.
            bundle.add("count", "50");
            try {
                JSONArray statuses = new JSONObject(Weibo.getInstance().request(SinaShare.this,
                        SinaUtils.API + "statuses/home_timeline.json", bundle, "GET",
                        Weibo.getInstance().getAccessToken())).getJSONArray("statuses");
                List<IWeibo> list = new ArrayList<IWeibo>();
                for (int i = 0; i < statuses.length(); i++) {
                    IWeibo weibo = new SinaWeibo(statuses.getJSONObject(i));
                    if (findVideos(weibo)) {
                        list.add(weibo);
                    }
                }
                return list;
            } catch (WeiboException e) {
                mError = e.getStatusCode();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // null marks a failure. An empty list means something else: the fetch worked but no
            // post had a video.
            return null;
        }

        @Override
        protected void onPostExecute(List<IWeibo> list) {
            mProgress.setVisibility(View.GONE);
            if (list == null) {
                // A token the service no longer accepts (auth failed, used, expired, revoked,
                // rejected) is dropped and sign-in is offered again.
                if (mError == 21301 || (mError >= 21314 && mError <= 21319)) {
                    getSharedPreferences("sina", MODE_PRIVATE).edit().clear().commit();
                    Weibo.getInstance().setAccessToken(null);
                    mLogin.setVisibility(View.VISIBLE);
                }
                if (mError != 0) {
                    SinaUtils.showWeiboException(SinaShare.this, mError);
                } else {
                    mToast.show(R.string.text_net_fail, Toast.LENGTH_SHORT, Gravity.TOP, 0, 0);
                }
                return;
            }
            // On failure the earlier list stays on screen. Here it is replaced whole and the
            // adapter is told before the empty-result toast.
            mWeibos.clear();
            mWeibos.addAll(list);
            mAdapter.notifyDataSetChanged();
            if (list.isEmpty()) {
                mToast.show(R.string.text_nodata, Toast.LENGTH_SHORT, Gravity.TOP, 0, 0);
            }
        }
    }

    private class WeiboAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mWeibos.size();
        }

        @Override
        public Object getItem(int position) {
            return mWeibos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, so an id holds only until the next load replaces the list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is rebound in full, including the repost view's visibility, so no
            // text or visibility is left over from the post it showed before.
            View view = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.layout_share_item, parent, false);
            IWeibo weibo = mWeibos.get(position);
            ((TextView) view.findViewById(R.id.user_name)).setText(weibo.getUser().getUName());
            ((TextView) view.findViewById(R.id.post_time)).setText(weibo.getCreateTime(SinaShare.this));
            ((PostTextView) view.findViewById(R.id.post_text)).setPostText(weibo);
            PostTextView repost = (PostTextView) view.findViewById(R.id.repost_text);
            repost.setVisibility(weibo.getRepostWeibo() == null ? View.GONE : View.VISIBLE);
            repost.setRepostText(weibo.getRepostWeibo());
            ((TextView) view.findViewById(R.id.post_count)).setText(
                    getString(R.string.text_repost) + ":" + weibo.getRepostCount());
            ((TextView) view.findViewById(R.id.comment_count)).setText(
                    getString(R.string.text_comment) + ":" + weibo.getCommentCount());
            return view;
        }
    }
}
