package com.alvilin.mediacenter.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alvilin.mediacenter.utils.ParseUrl;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SinaUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void monthsAndShortLinks() {
        assertEquals(0, SinaUtils.getMonth("Jan"));
        assertEquals(4, SinaUtils.getMonth("May"));
        assertEquals(11, SinaUtils.getMonth("Dec"));
        assertEquals(-1, SinaUtils.getMonth("May."));
        assertEquals(Arrays.asList("http://t.cn/zWasu02", "http://t.cn/zGone01"),
                ParseUrl.parse2ShortUrl("日落 http://t.cn/zWasu02//@小明:看看http://t.cn/zGone01"));
    }

    @Test
    public void errorCodeShowsItsText() {
        SinaUtils.showWeiboException(app, 20101);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("不存在的微博", ShadowToast.getTextOfLatestToast());
        SinaUtils.showWeiboException(app, 42);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("网络连接失败，请稍后重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void createTimeCountsCalendarFields() throws Exception {
        Calendar now = Calendar.getInstance();
        Calendar c = (Calendar) now.clone();
        c.add(Calendar.YEAR, -2);
        assertEquals("2年前", ago(c));
        assertEquals("刚刚", ago(now));
        // Earlier in the same day, month and year: possible unless it is 00:xx, the 1st or January.
        c = (Calendar) now.clone();
        c.set(Calendar.HOUR_OF_DAY, 0);
        if (now.get(Calendar.HOUR_OF_DAY) > 0) assertEquals(now.get(Calendar.HOUR_OF_DAY) + "小时前", ago(c));
        c.set(Calendar.DAY_OF_MONTH, 1);
        if (now.get(Calendar.DAY_OF_MONTH) > 1) assertEquals(now.get(Calendar.DAY_OF_MONTH) - 1 + "天前", ago(c));
        c.set(Calendar.MONTH, 0);
        if (now.get(Calendar.MONTH) > 0) assertEquals(now.get(Calendar.MONTH) + "个月前", ago(c));
    }

    /** created_at as Sina writes it; getCreateTime compares its fields with the clock's. */
    private String ago(Calendar c) throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("EEE MMM dd HH:mm:ss +0800 yyyy", Locale.US);
        f.setTimeZone(c.getTimeZone());
        JSONObject json = new JSONObject().put("id", 1).put("idstr", "1")
                .put("created_at", f.format(c.getTime())).put("text", "");
        return new SinaWeibo(json).getCreateTime(app);
    }
}
