package com.alvilin.mediacenter.share;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.alvilin.mediacenter.utils.ParseUrl;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SinaUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void shortLinksOfARepost() {
        assertEquals(Arrays.asList("http://t.cn/zWasu02", "http://t.cn/zGone01"),
                ParseUrl.parse2ShortUrl("日落 http://t.cn/zWasu02//@小明:看看http://t.cn/zGone01"));
    }

    @Test
    public void createTimeCountsCalendarFields() throws Exception {
        Calendar now = Calendar.getInstance();
        Calendar c = (Calendar) now.clone();
        c.add(Calendar.YEAR, -2);
        assertEquals("2年前", ago(c));
        // Only years hold on every day: hours, days, months and minutes ago need the clock past
        // 00:xx, the 1st, January and xx:00, and "刚刚" for the clock's own time turns into "1分钟前"
        // when the minute ends before getCreateTime reads the clock.
    }

    /** created_at as Sina writes it; getCreateTime compares its fields with the clock's. */
    private String ago(Calendar c) throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("EEE MMM dd HH:mm:ss +0800 yyyy", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        JSONObject json = new JSONObject().put("id", 1).put("idstr", "1")
                .put("created_at", f.format(c.getTime())).put("text", "");
        return new SinaWeibo(json).getCreateTime(app);
    }
}
