// Stand-in for Sina Weibo's API v2 server: a store seeded from a data file (system property weibo.data,
// default stubs/data/weibo.json; "{{base}}" in it becomes the property weibo.page_base, "" when unset).
// It answers the timeline, reposts, comments, repost, comment, reply and short-link expansion in Sina's
// JSON shapes, keeps what is posted in memory, and counts from what it holds.
package com.weibo.net;

import android.os.Bundle;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class LocalWeibo {
    private static LocalWeibo sStore;
    private final JSONObject mMe;
    private final JSONObject mLinks;
    // Both newest first; a status names its original as "retweeted" and what it reposted as "parent".
    private final List<JSONObject> mStatuses = new ArrayList<JSONObject>();
    private final List<JSONObject> mComments = new ArrayList<JSONObject>();
    private final Set<String> mTokens = new HashSet<String>();
    private long mLastId;

    static synchronized LocalWeibo get() {
        if (sStore == null) {
            try {
                String path = System.getProperty("weibo.data", "stubs/data/weibo.json");
                String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
                sStore = new LocalWeibo(new JSONObject(
                        text.replace("{{base}}", System.getProperty("weibo.page_base", ""))));
            } catch (Exception e) {
                throw new IllegalStateException("weibo data: " + e, e);
            }
        }
        return sStore;
    }

    private LocalWeibo(JSONObject data) throws JSONException {
        mMe = data.getJSONObject("me");
        mLinks = data.getJSONObject("links");
        load(mStatuses, data.getJSONArray("statuses"));
        load(mComments, data.getJSONArray("comments"));
    }

    private void load(List<JSONObject> list, JSONArray array) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
            mLastId = Math.max(mLastId, array.getJSONObject(i).getLong("id"));
        }
        list.sort(new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.optLong("id"), a.optLong("id"));
            }
        });
    }

    /**
     * Unlike Sina's server, the token is a random UUID held only in memory: it never expires,
     * whatever expires_in says, and it stops working once the process ends.
     */
    synchronized Bundle signIn() {
        String token = UUID.randomUUID().toString();
        mTokens.add(token);
        Bundle values = new Bundle();
        values.putString("access_token", token);
        values.putString("expires_in", "86400");
        values.putString("uid", mMe.optString("id"));
        return values;
    }

    synchronized String answer(String url, WeiboParameters p, String method, String token)
            throws WeiboException {
        if (token == null || !mTokens.contains(token)) {
            throw new WeiboException(token == null ? "auth faild" : "token rejected", token == null ? 21301 : 21317);
        }
        String api = url.substring(url.indexOf("/2/") + 3);
        boolean write = api.equals("statuses/repost.json") || api.startsWith("comments/create")
                || api.startsWith("comments/reply");
        if (write != "POST".equals(method)) {
            throw new WeiboException("HTTP method is not suported for this request", 10021);
        }
        try {
            if (api.equals("statuses/home_timeline.json")) {
                List<JSONObject> all = new ArrayList<JSONObject>();
                for (JSONObject s : mStatuses) {
                    all.add(status(s));
                }
                return page("statuses", all, p);
            } else if (api.equals("statuses/repost_timeline.json")) {
                long id = target(p.getValue("id")).getLong("id");
                List<JSONObject> all = new ArrayList<JSONObject>();
                for (JSONObject s : mStatuses) {
                    if (isRepostOf(s, id)) {
                        all.add(status(s));
                    }
                }
                return page("reposts", all, p);
            } else if (api.equals("comments/show.json")) {
                return page("comments", comments(target(p.getValue("id")).getLong("id")), p);
            } else if (api.equals("statuses/repost.json")) {
                return repost(p).toString();
            } else if (api.equals("comments/create.json")) {
                JSONObject target = target(p.getValue("id"));
                JSONObject c = comment(target, text(p.getValue("comment"), null));
                if ("1".equals(p.getValue("comment_ori")) && target.has("retweeted")) {
                    comment(find(mStatuses, target.getLong("retweeted")), c.getString("text"));
                }
                return render(c).toString();
            } else if (api.equals("comments/reply.json")) {
                JSONObject replied = find(mComments, num(p.getValue("cid")));
                if (replied == null) {
                    throw new WeiboException("Target weibo comment does not exist", 20201);
                }
                String text = text(p.getValue("comment"), null);
                if (!"1".equals(p.getValue("without_mention"))) {
                    text = "回复@" + replied.getJSONObject("user").getString("screen_name") + ":" + text;
                }
                return render(comment(target(p.getValue("id")), text)).toString();
            } else if (api.equals("short_url/expand.json")) {
                String shortUrl = p.getValue("url_short");
                JSONObject link = mLinks.optJSONObject(shortUrl == null ? "" : shortUrl);
                JSONObject expanded = new JSONObject().put("url_short", shortUrl)
                        .put("url_long", link == null ? "" : link.getString("url_long"))
                        .put("type", link == null ? 0 : link.getInt("type")).put("result", link != null);
                return new JSONObject().put("urls", new JSONArray().put(expanded)).toString();
            }
        } catch (JSONException e) {
            throw new WeiboException("System error: " + e.getMessage(), 10001);
        }
        throw new WeiboException("Request api not found", 10020);
    }

    /** Sina keeps the original as retweeted_status, so a repost of a repost points at the first post. */
    private JSONObject repost(WeiboParameters p) throws JSONException, WeiboException {
        JSONObject target = target(p.getValue("id"));
        long id = target.getLong("id");
        long original = target.optLong("retweeted", id);
        JSONObject s = post(mStatuses, text(p.getValue("status"), "转发微博"))
                .put("parent", id).put("retweeted", original);
        int isComment = (int) num(p.getValue("is_comment"));
        if (isComment == 1 || isComment == 3) {
            comment(target, s.getString("text"));
        }
        if ((isComment == 2 || isComment == 3) && original != id) {
            comment(find(mStatuses, original), s.getString("text"));
        }
        return status(s);
    }

    private JSONObject comment(JSONObject target, String text) throws JSONException {
        return post(mComments, text).put("status", target.getLong("id"));
    }

    private JSONObject post(List<JSONObject> list, String text) throws JSONException {
        JSONObject o = new JSONObject().put("id", ++mLastId).put("text", text).put("user", mMe)
                .put("created_at", new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US)
                        .format(new Date()));
        // Unlike Sina's server, new posts and comments stay only in memory. They are lost when the
        // process ends, and each new run starts again from the data file.
        list.add(0, o);
        return o;
    }

    private static String text(String text, String empty) throws WeiboException {
        if (text == null || text.trim().isEmpty()) {
            if (empty == null) {
                throw new WeiboException("Content is null", 20008);
            }
            return empty;
        }
        if (text.length() > 140) {
            throw new WeiboException("Text too long, please input text less than 140 characters", 20012);
        }
        return text;
    }

    private JSONObject target(String id) throws WeiboException {
        JSONObject s = find(mStatuses, num(id));
        if (s == null) {
            throw new WeiboException(id == null ? "Weibo id is null" : "Target weibo does not exist",
                    id == null ? 20109 : 20101);
        }
        return s;
    }

    /** A status as the API gives it: counts from the store, the original inline. */
    private JSONObject status(JSONObject s) throws JSONException {
        long id = s.getLong("id");
        int reposts = 0;
        int comments = 0;
        for (JSONObject r : mStatuses) {
            reposts += isRepostOf(r, id) ? 1 : 0;
        }
        for (JSONObject c : mComments) {
            comments += c.getLong("status") == id ? 1 : 0;
        }
        JSONObject o = new JSONObject().put("id", id).put("idstr", String.valueOf(id))
                .put("created_at", s.getString("created_at")).put("text", s.getString("text"))
                .put("user", s.getJSONObject("user")).put("reposts_count", reposts)
                .put("comments_count", comments);
        if (s.has("retweeted")) {
            o.put("retweeted_status", status(find(mStatuses, s.getLong("retweeted"))));
        }
        return o;
    }

    private static boolean isRepostOf(JSONObject s, long id) {
        return s.optLong("parent") == id || s.optLong("retweeted") == id;
    }

    private List<JSONObject> comments(long statusId) throws JSONException {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject c : mComments) {
            if (c.getLong("status") == statusId) {
                list.add(render(c));
            }
        }
        return list;
    }

    private JSONObject render(JSONObject c) throws JSONException {
        return new JSONObject().put("id", c.getLong("id")).put("idstr", c.getString("id"))
                .put("created_at", c.getString("created_at")).put("text", c.getString("text"))
                .put("user", c.getJSONObject("user"))
                .put("status", status(find(mStatuses, c.getLong("status"))));
    }

    /** Newest first, from max_id (inclusive) when given, at most count (default 20) entries. */
    private static String page(String key, List<JSONObject> all, WeiboParameters p) throws JSONException {
        // Only max_id and count are read, so unlike Sina's timeline APIs, since_id and page have
        // no effect here.
        long maxId = num(p.getValue("max_id"));
        long count = p.getValue("count") == null ? 20 : num(p.getValue("count"));
        JSONArray array = new JSONArray();
        for (JSONObject o : all) {
            if ((maxId == 0 || o.getLong("id") <= maxId) && array.length() < count) {
                array.put(o);
            }
        }
        return new JSONObject().put(key, array).put("total_number", all.size()).toString();
    }

    private static JSONObject find(List<JSONObject> list, long id) {
        for (JSONObject o : list) {
            if (o.optLong("id") == id) {
                return o;
            }
        }
        return null;
    }

    private static long num(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
