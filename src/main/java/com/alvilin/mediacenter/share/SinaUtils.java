package com.alvilin.mediacenter.share;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alvilin.mediacenter.R;
import com.weibo.net.AsyncWeiboRunner;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboException;
import com.weibo.net.WeiboParameters;

import java.util.Arrays;
import java.util.List;

/**
 * Sina Weibo calls through the Weibo SDK (short-link expansion, repost, comment, reply), the month
 * names of its created_at dates and the text of its error codes.
 */
public class SinaUtils {
    public static final String API = "https://api.weibo.com/2/";
    private static final List<String> MONTHS = Arrays.asList("Jan", "Feb", "Mar", "Apr", "May",
            "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec");

    /** The Calendar month (January is 0) of a created_at month name such as "May"; -1 if unknown. */
    public static int getMonth(String month) {
        return MONTHS.indexOf(month);
    }

    /**
     * Expands a t.cn short link. The reply holds "urls", each with url_short, url_long and type
     * ("1" is a video).
     */
    public static String short2Len(Context context, String shortUrl) throws WeiboException {
        WeiboParameters params = params();
        params.add("url_short", shortUrl);
        return Weibo.getInstance().request(context, API + "short_url/expand.json", params, "GET",
                Weibo.getInstance().getAccessToken());
    }

    /** isComment: 0 none, 1 also comments on the status, 2 on the original, 3 on both. */
    public static void repostStatus(Context context, String id, String status, String isComment,
            AsyncWeiboRunner.RequestListener listener) {
        WeiboParameters params = params();
        params.add("id", id);
        params.add("status", status);
        params.add("is_comment", isComment);
        post(context, "statuses/repost.json", params, listener);
    }

    /** commentOri "1" also comments on the original of a repost. */
    public static void commentStatus(Context context, String id, String comment, String commentOri,
            AsyncWeiboRunner.RequestListener listener) {
        WeiboParameters params = params();
        params.add("id", id);
        params.add("comment", comment);
        params.add("comment_ori", commentOri);
        post(context, "comments/create.json", params, listener);
    }

    /** Replies to comment cid of status id. */
    public static void replyComment(Context context, String cid, String id, String comment,
            String commentOri, AsyncWeiboRunner.RequestListener listener) {
        WeiboParameters params = params();
        params.add("cid", cid);
        params.add("id", id);
        params.add("comment", comment);
        params.add("comment_ori", commentOri);
        post(context, "comments/reply.json", params, listener);
    }

    /**
     * Toasts the sina_error_&lt;code&gt; text, or text_net_fail for a code without one. Callable from
     * any thread: the toast is shown on the main thread.
     */
    public static void showWeiboException(final Context context, int statusCode) {
        int id = context.getResources().getIdentifier("sina_error_" + statusCode, "string",
                context.getPackageName());
        final String text = context.getString(id != 0 ? id : R.string.text_net_fail);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private static WeiboParameters params() {
        WeiboParameters params = new WeiboParameters();
        params.add("source", Weibo.getAppKey());
        return params;
    }

    private static void post(Context context, String api, WeiboParameters params,
            AsyncWeiboRunner.RequestListener listener) {
        new AsyncWeiboRunner(Weibo.getInstance()).request(context, API + api, params, "POST", listener);
    }
}
