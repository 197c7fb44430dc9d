/*
 * Runs a JDK HttpServer on a loopback port that serves bodies from mPages by request path and
 * answers 404 for any other path. It points ChannelDataSourceImpl.CHANNEL_LIST_URL at that server
 * before each test. The tests cover channel-list parsing, de-duplication and type filtering,
 * fallback to the bundled asset, splitting of schedule lines, and how the current program index
 * follows a broadcast day that starts at 04:00.
 */
package com.alvilin.tv.channel.datasource.impl;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.alvilin.tv.channel.entity.Channel;
import com.alvilin.tv.channel.entity.Program;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelDataSourceImplTest {
    private final Map<String, String> mPages = new HashMap<String, String>();
    private HttpServer mServer;
    private String mBase;
    private Context mContext;
    private File mCache;

    @Before
    public void setUp() throws Exception {
        // Port 0 picks a free port, and a backlog of 0 lets the system choose its default.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", exchange -> {
            // Only the path is looked up, so any query string is ignored.
            String body = mPages.get(exchange.getRequestURI().getPath());
            byte[] bytes = body == null ? new byte[0] : body.getBytes("UTF-8");
            // A response length of -1 means no body, which goes with a 404 for unregistered paths.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        });
        mServer.start();
        mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();
        mContext = RuntimeEnvironment.getApplication();
        mCache = mContext.getCacheDir();
        // A static field, so every source created after this point fetches its list from this
        // server.
        ChannelDataSourceImpl.CHANNEL_LIST_URL = mBase + "/channels";
    }

    @After
    public void tearDown() {
        mServer.stop(0);
    }

    private static List<String> names(List<Channel> channels) {
        List<String> names = new ArrayList<String>();
        for (Channel c : channels) names.add(c.channelName);
        return names;
    }

    @Test
    public void serverListDropsDuplicatesAndFiltersByType() {
        // Channel A has types "1|2", backups, a mode and a relative icon; channel_id 7 appears
        // twice; B has type 2; C has no types or mode.
        mPages.put("/channels", "[{\"channel_id\":7,\"channel_name\":\"A\",\"url\":\"http://a\",\"types\":\"1|2\","
                + "\"second_url\":[\"http://a2\"],\"mode\":\"HD\",\"icon_url\":\"/a.png\"},"
                + "{\"channel_id\":7,\"channel_name\":\"A again\",\"url\":\"http://a\"},"
                + "{\"channel_id\":8,\"channel_name\":\"B\",\"url\":\"http://b\",\"types\":\"2\"},"
                + "{\"channel_id\":9,\"channel_name\":\"C\",\"url\":\"http://c\"}]");
        ChannelDataSourceImpl source = new ChannelDataSourceImpl(mContext);
        // Type 0 returns every channel; the second entry with channel_id 7 is dropped, and the
        // first one is kept.
        List<Channel> all = source.getChannelList(mCache, 0, 0);
        assertEquals(List.of("A", "B", "C"), names(all));
        Channel a = all.get(0);
        assertEquals("HD", a.mode);
        assertEquals(List.of("http://a2"), a.secondsUrl);
        // A relative icon path is prefixed with baseUri.
        assertEquals(ChannelDataSourceImpl.baseUri + "/a.png", a.iconUrl);
        assertEquals("SD", all.get(2).mode);
        // Type 2 matches A ("1|2") and B; type 1 matches only A; C, with no types, matches
        // neither.
        assertEquals(List.of("A", "B"), names(source.getChannelList(mCache, 0, 2)));
        assertEquals(List.of("A"), names(source.getChannelList(mCache, 0, 1)));
    }

    @Test
    public void missingFileOrRequiredFieldFallsBackToAsset() {
        ChannelDataSourceImpl source = new ChannelDataSourceImpl(mContext);
        // No /channels page is registered yet, so the 404 makes the list come from the asset.
        List<String> asset = names(source.getChannelList(mCache, 0));
        assertEquals("CCTV-1", asset.get(0));
        mPages.put("/channels", "[{\"channel_id\":7,\"channel_name\":\"A\",\"url\":\"http://a\"},"
                + "{\"channel_id\":8,\"channel_name\":\"no url\"}]");
        // One entry lacking url makes the whole list fall back to the asset, not just that entry.
        assertEquals(asset, names(source.getChannelList(mCache, 0)));
    }

    @Test
    public void programLinesAreSplitAtFirstBar() {
        Calendar c = Calendar.getInstance();
        c.set(2012, Calendar.MAY, 2, 2, 30);
        // At 02:30 the schedule of the day before is fetched.
        mPages.put("/epg/program/12_05_01/5", "19:00|News|Late\n20:00|Film\n");
        // Built with a base URL, schedules are fetched from base/program/<yy_MM_dd>/<channel id>,
        // as the page registered above shows.
        ChannelDataSourceImpl source = new ChannelDataSourceImpl(mContext, mBase + "/epg");
        List<Program> programs = source.getProgramList(5, c.getTime(), mCache, 0);
        assertEquals(2, programs.size());
        assertEquals("19:00", programs.get(0).playTime);
        // Only the first bar splits: "19:00|News|Late" gives time "19:00" and name "News|Late".
        assertEquals("News|Late", programs.get(0).programName);
        // Channel 6 has no page, so the 404 yields an empty list rather than any fallback.
        assertEquals(0, source.getProgramList(6, c.getTime(), mCache, 0).size());
    }

    @Test
    public void currentProgramIndexFollowsTheFourOClockDay() {
        List<Program> programs = new ArrayList<Program>();
        // 01:00 follows 23:00 because it belongs to the same broadcast day, after midnight.
        for (String time : new String[] {"06:00", "12:00", "23:00", "01:00"}) {
            Program p = new Program();
            p.playTime = time;
            programs.add(p);
        }
        ChannelDataSourceImpl source = new ChannelDataSourceImpl(mContext);
        // 05:00 is past the 04:00 day start but before the first program at 06:00, so no program
        // is current.
        assertEquals(-1, source.getCurrentProgramIndex(programs, at(5, 0)));
        assertEquals(1, source.getCurrentProgramIndex(programs, at(12, 30)));
        // 00:30 still belongs to the previous broadcast day, so the 23:00 program is current.
        assertEquals(2, source.getCurrentProgramIndex(programs, at(0, 30)));
        // 02:00 is after 01:00 and before 04:00, so the last program, index 3, is current.
        assertEquals(3, source.getCurrentProgramIndex(programs, at(2, 0)));
    }

    /**
     * Fixes the date so that only the hour and minute change between calls.
     */
    private static Date at(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(2012, Calendar.MAY, 2, hour, minute, 0);
        return c.getTime();
    }
}
