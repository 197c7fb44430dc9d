/*
 * Tests TvLive and TvLivePlayer against the local server StandInServer starts. Channel types
 * become tabs and channels fill pages, programmes come from the server, custom lists come from .tv
 * files, and playing falls back to a backup address. setUp points the umeng properties at the
 * server, and startTvLive starts TvLoader as Home would. Each test waits with until, which fails
 * the test after about 20 s. Controllers kept in mStarted are torn down in tearDown.
 */
package com.alvilin.mediacenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.alvilin.mediacenter.entity.FileInfo;
import com.alvilin.mediacenter.entity.TVInfo;
import com.alvilin.mediacenter.utils.TvLoader;
import com.alvilin.mediacenter.view.SlideViewPager;
import com.alvilin.tv.channel.datasource.impl.ChannelDataSourceImpl;
import com.alvilin.tv.channel.entity.Channel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.IntStream;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TvLiveTest {
    private String mBase;
    /**
     * Each controller added here is paused, stopped and destroyed after the test.
     */
    private final List<ActivityController<?>> mStarted = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        mBase = StandInServer.start(new File("stubs/data"));
        System.setProperty("umeng.channel_uri", mBase + "/tv/channels.json");
        System.setProperty("umeng.programs_uri", mBase + "/tv");
        System.setProperty("umeng.base_uri", mBase + "/tv");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : mStarted) c.pause().stop().destroy();
    }

    private TvLive startTvLive() {
        TvLoader.instance(RuntimeEnvironment.getApplication()).init(); // as Home does
        ActivityController<TvLive> c = Robolectric.buildActivity(TvLive.class).setup();
        mStarted.add(c);
        return c.get();
    }

    /**
     * Runs up to 200 settles of 100 ms and then asserts, so a condition that never holds fails
     * here rather than at a later check.
     */
    static void until(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) Host.settle(100);
        assertTrue(done.getAsBoolean());
    }

    static List<String> names(ListAdapter a) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) names.add(((TVInfo) a.getItem(i)).getName());
        return names;
    }

    private static List<String> tags(TvLive tv) {
        TabWidget tabs = ((TabHost) tv.findViewById(R.id.tabhost)).getTabWidget();
        List<String> tags = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) tags.add(((TextView) tabs.getChildTabViewAt(i)).getText().toString());
        return tags;
    }

    static ListView list(SlideViewPager pager, int i) {
        // mListViews holds one page view per tab, and each page's list sits in page_content.
        return ((SlideViewPager.MyPagerAdapter) pager.getAdapter()).mListViews.get(i).findViewById(R.id.page_content);
    }

    private static ListAdapter page(TvLive tv, int i) {
        return list(tv.findViewById(R.id.content), i).getAdapter();
    }

    private static void tap(ListView list, int position) {
        // Builds a row view for the position so the click carries a view, as a tap on the screen
        // would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void typesChannelsProgrammeFavouriteSearchAndCustom() throws Exception {
        // my.tv and other.tv hold lines of a name and an address, and their three channels
        // together fill the custom page.
        File custom = new File(Environment.getExternalStorageDirectory(), "tv/my.tv");
        custom.getParentFile().mkdirs();
        Files.writeString(custom.toPath(), "我的台 " + mBase + "/tv/live/hunan.ts\n二台 " + mBase + "/tv/live/cctv1.ts\n");
        File other = new File(custom.getParentFile(), "other.tv");
        Files.writeString(other.toPath(), "三台 " + mBase + "/tv/live/zhejiang.ts\n");
        TvLive tv = startTvLive();
        // Waits for page 0's three channels, CCTV-5 HD's programme and the three custom rows,
        // because each of these arrives separately.
        until(() -> page(tv, 0).getCount() == 3 && ((TVInfo) page(tv, 0).getItem(1)).getProgram() != null
                && page(tv, 3).getCount() == 3);
        assertEquals(List.of("央视", "卫视", "高清", "自定义"), tags(tv));
        assertEquals(List.of("CCTV-1", "CCTV-5 HD", "CCTV-13"), names(page(tv, 0)));
        assertEquals(List.of("湖南卫视", "浙江卫视 HD"), names(page(tv, 1)));
        // The HD page lists channels from both of the first two pages.
        assertEquals(List.of("CCTV-5 HD", "浙江卫视 HD"), names(page(tv, 2)));
        assertEquals(3, page(tv, 3).getCount());
        TVInfo cctv5 = (TVInfo) page(tv, 0).getItem(1);
        assertTrue(cctv5.isHD());
        // The slot comes from the hour as (hour + 20) % 24 / 2. At 09:xx that is 29 % 24 = 5, and
        // 5 / 2 = 2, so the third line of program file 2.
        int slot = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 20) % 24 / 2;
        String line = Files.readAllLines(new File("stubs/data/tv/program/2").toPath()).get(slot);
        // The expected programme is that line without its first six characters.
        assertEquals(line.substring(6), cctv5.getProgram());
        TimeZone zone = TimeZone.getDefault(); // at 23:xx the 22:00 programme runs two hours, to midnight
        // The offset (59 − UTC hour) % 24 − 12 makes local time 23:xx for any UTC hour. At 10:xx
        // UTC it is 49 % 24 − 12 = −11, and 10 − 11 gives 23.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d",
                (59 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY)) % 24 - 12)));
        try {
            cctv5.setCurrentProgram(tv, tv.getCacheDir());
            assertEquals(2 * 3600000, cctv5.getDuration());
        } finally {
            // The zone is restored even when the check fails, because TimeZone.setDefault applies
            // to all later code in the JVM.
            TimeZone.setDefault(zone);
        }

        // favourite on 央视 shows on 高清 too
        ListView list = list(tv.findViewById(R.id.content), 0);
        // Row 1 of page 0 is CCTV-5 HD, and its fav button is pressed.
        list.getAdapter().getView(1, null, list).findViewById(R.id.fav).performClick();
        // CCTV-5 HD is item 0 of the HD page, which shows the same flag.
        until(() -> ((TVInfo) page(tv, 2).getItem(0)).isFav());

        tv.findViewById(R.id.search).performClick();
        ((EditText) tv.findViewById(R.id.search_text)).setText("HD"); // found in lower case, each channel once
        until(() -> ((ListView) tv.findViewById(R.id.list_content)).getAdapter().getCount() == 2);
        // An extra half second lets any late search result arrive before the exact list is
        // compared.
        Host.settle(500);
        assertEquals(List.of("CCTV-5 HD", "浙江卫视 HD"), names(((ListView) tv.findViewById(R.id.list_content)).getAdapter()));
        tv.findViewById(R.id.title).performClick();

        // delete my.tv: the page, laid out with three rows, gets an empty and then a one-row list
        ((TabHost) tv.findViewById(R.id.tabhost)).setCurrentTab(3);
        Host.settle(300);
        // Three rows are laid out before the delete, and the list must then shrink to one after
        // the reload.
        assertEquals(3, list(tv.findViewById(R.id.content), 3).getChildCount());
        tv.findViewById(R.id.delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's view is the list of .tv files.
        ListView files = (ListView) shadowOf(dialog).getView();
        // The order of the two file rows is not fixed, so the index comes from the path of row 0.
        tap(files, ((FileInfo) files.getAdapter().getItem(0)).path.endsWith("other.tv") ? 0 : 1);
        CountDownLatch reloaded = new CountDownLatch(1); // both results wait for the main looper
        // Counts down only when the custom type's list arrives with a single channel.
        TvLoader.instance(tv).registerChannelWatcher((type, l) -> { if (type.equals(TvLoader.CUSTOM_TYPE) && l.size() == 1) reloaded.countDown(); });
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // runs the click; the clock stands still, so no layout comes between the two results
        // Allows up to 20 s for the reloaded custom list to reach the watcher.
        assertTrue(reloaded.await(20, TimeUnit.SECONDS));
        until(() -> page(tv, 3).getCount() == 1);
        assertEquals(List.of("三台"), names(page(tv, 3)));
        // The file behind the chosen row is gone from storage.
        assertFalse(custom.exists());
    }

    @Test
    public void negativeTypesGoLast() throws Exception {
        // The -2 type comes first in the JSON, yet the tabs must put it after the positive types.
        byte[] types = "{\"-2\":\"轮播\",\"1\":\"央视\",\"2\":\"卫视\"}".getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free port, which is read back for the property.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only type.json is answered, and other paths get a 404.
        server.createContext("/type.json", x -> { x.sendResponseHeaders(200, types.length); x.getResponseBody().write(types); x.close(); });
        server.start();
        System.setProperty("umeng.programs_uri", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            TvLive tv = startTvLive();
            until(() -> tags(tv).size() == 4);
            // The custom tab stays last, after the negative type.
            assertEquals(List.of("央视", "卫视", "轮播", "自定义"), tags(tv));
        } finally {
            server.stop(0);
        }
    }

    @Test
    @Config(qualifiers = "xhdpi") // density 2: tab text sizes are pixels, not scaled twice
    public void noTypeShowsPromptUntilRefreshFindsThem() {
        // This address has no data, so no types load and the prompt shows.
        System.setProperty("umeng.programs_uri", mBase + "/none");
        TvLive tv = startTvLive();
        until(() -> tv.findViewById(R.id.prompt_no_data).getVisibility() == View.VISIBLE);
        ChannelDataSourceImpl.serverAddr = mBase + "/tv"; // the server answers again
        // Refresh makes TvLive ask again, now at the answering address.
        tv.findViewById(R.id.refresh).performClick();
        until(() -> tv.findViewById(R.id.tablayout).getVisibility() == View.VISIBLE && page(tv, 0).getCount() == 3);
        TabHost tabs = tv.findViewById(R.id.tabhost);
        Resources r = tv.getResources();
        // a tab never selected keeps the size TvLive gives it
        assertEquals(r.getDimensionPixelOffset(R.dimen.tab_normal_textsize), ((TextView) tabs.getTabWidget().getChildTabViewAt(1)).getTextSize(), 0);
        // Selecting tab 1 enlarges its text and returns tab 0 to the normal size.
        tabs.setCurrentTab(1);
        assertEquals(r.getDimensionPixelOffset(R.dimen.tab_selected_textsize), ((TextView) tabs.getCurrentTabView()).getTextSize(), 0);
        assertEquals(r.getDimensionPixelOffset(R.dimen.tab_normal_textsize), ((TextView) tabs.getTabWidget().getChildTabViewAt(0)).getTextSize(), 0);
    }

    @Test
    public void playsChannelFallsBackToBackupAndStoresRecent() throws Exception {
        TvLive tv = startTvLive();
        until(() -> page(tv, 0).getCount() == 3);
        tap(list(tv.findViewById(R.id.content), 0), 2); // CCTV-13, whose first address is gone
        Intent intent = shadowOf(tv).getNextStartedActivity();
        ActivityController<TvLivePlayer> c = Robolectric.buildActivity(TvLivePlayer.class, intent).setup();
        mStarted.add(c);
        TvLivePlayer player = c.get();
        // Playback begins only once the surface exists.
        Host.createSurfaces(player.getWindow().getDecorView());
        until(() -> player.mVlcVideoView.isPlaying());
        // After the fallback, the play list still keeps one backup address.
        assertEquals(1, player.mPlayList.getBackUp().size()); // the channel keeps its backup
        // Playing put CCTV-13 first in recent and broadcast the record update.
        assertEquals("CCTV-13", ((TVInfo) MediaProvider.InstanceOf(player).getRecentList(player, null).get(0)).getName());
        assertEquals("action.notify.playrecord_update", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());

        // the type tabs under the video switch channel
        assertEquals(7, player.mTabs.getChildCount());
        // Page 0 of the player's own pager holds channel rows, and row 0's programme must load
        // before the tap.
        ListView list = list(player.mViewPager, 0);
        until(() -> ((TVInfo) list.getAdapter().getItem(0)).getProgram() != null);
        tap(list, 0);
        // Row 0 plays cctv1.ts.
        until(() -> player.mPlayList.getCurr().endsWith("/cctv1.ts") && player.mVlcVideoView.isPlaying());
        tap(list, 2); // CCTV-13 again: its backup is tried again
        // Waiting first for a stop and then for playing shows the switch passed through the gone
        // address.
        until(() -> !player.mVlcVideoView.isPlaying());
        until(() -> player.mVlcVideoView.isPlaying());

        // opened again and left as its tabs come in: the channel lists that follow are dropped
        ActivityController<TvLivePlayer> again = Robolectric.buildActivity(TvLivePlayer.class, intent).create();
        // Runs main-looper tasks one at a time, for up to 1000 rounds of 10 ms, until the first
        // tab appears, so destroy comes while later lists are still pending.
        for (int i = 0; i < 1000 && again.get().mTabs.getChildCount() == 0; i++) {
            Thread.sleep(10);
            if (!shadowOf(Looper.getMainLooper()).isIdle()) shadowOf(Looper.getMainLooper()).runOneTask();
        }
        again.destroy();
        // The late lists arrive during this settle, after the destroy.
        Host.settle(300);
    }

    @Test
    public void recentShowsEachChannelsProgrammeAlsoWhenItComesBack() {
        TvLoader.instance(RuntimeEnvironment.getApplication()).init(); // as Home does
        MediaProvider db = MediaProvider.InstanceOf(RuntimeEnvironment.getApplication());
        // Two channels are stored directly into recent, with the local server's addresses.
        db.storeToRecentFromTVLivePlayer(new TVInfo(new Channel(1, "CCTV-1", mBase + "/tv/live/cctv1.ts", null), 2), 1);
        db.storeToRecentFromTVLivePlayer(new TVInfo(new Channel(4, "湖南卫视", mBase + "/tv/live/hunan.ts", null), 2), 2);
        ActivityController<Recent> c = Robolectric.buildActivity(Recent.class).setup();
        mStarted.add(c);
        ListView list = c.get().findViewById(R.id.listview);
        // Round 0 checks the first load and round 1 the load after returning.
        for (int i = 0; i < 2; i++) {
            if (i > 0) c.pause().stop().restart().start().resume(); // back from a player: the rows load anew
            // Every row shown must carry its programme, not only the first.
            until(() -> list.getAdapter().getCount() >= 2 && list.getChildCount() == list.getAdapter().getCount()
                    && IntStream.range(0, list.getChildCount()).allMatch(j -> ((TVInfo) list.getItemAtPosition(j)).getProgram() != null));
        }
    }
}
