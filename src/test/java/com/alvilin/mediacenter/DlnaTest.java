/*
 * Robolectric tests of DLNA browsing and of remote play. Each test points the system property
 * mediacenter.dlna.folder at a folder that the app's media server then exposes, and resets the
 * static device registry with BrowseRegistryListener.onExit. Discovery starts either through the
 * Dlna activity (open) or by hand (discover). Devices, rows and renderer state arrive
 * asynchronously, so every check goes through until, which polls with Host.settle for up to 5 s.
 * Clearing the property and searching again makes the server leave.
 */
package com.alvilin.mediacenter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alvilin.mediacenter.cp.callback.BrowseCallBack;
import com.alvilin.mediacenter.cp.callback.GetPositionCallBack;
import com.alvilin.mediacenter.cp.callback.PauseCallBack;
import com.alvilin.mediacenter.cp.callback.PlayCallBack;
import com.alvilin.mediacenter.cp.callback.SetAVTransportURICallBack;
import com.alvilin.mediacenter.cp.callback.StopCallBack;
import com.alvilin.mediacenter.cp.listener.BrowseRegistryListener;
import com.alvilin.mediacenter.cp.proxy.UpnpServiceProxy;
import com.alvilin.mediacenter.cp.service.BrowserUpnpService;
import com.alvilin.mediacenter.utils.Constants;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.model.BrowseFlag;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.VideoItem;
import org.teleal.common.util.MimeType;

/** DLNA browse (Dlna and its ContentView) and play to a renderer (a player's DmrPlayController). */
@RunWith(RobolectricTestRunner.class)
public class DlnaTest {
    private static final String DLNA = "stubs/data/dlna";
    /**
     * The root's rows as assertRows joins them: a folder with its item count (2个项目, two items), a
     * video with its size and duration, and a photo with its size only.
     */
    private static final String ROOT = "movies 2个项目|clip 240B 00:00:30|photo 124B";
    private final Application app = RuntimeEnvironment.getApplication();
    private Dlna dlna;

    @Test
    public void browsesFoldersAndBackOpensItems() throws Exception {
        PackageManager pm = app.getPackageManager();
        // Dlna is the second launcher entry, at index 1, while the package's launch intent still
        // goes to Home.
        assertEquals(Dlna.class.getName(), pm.queryIntentActivities(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER), 0).get(1).activityInfo.name);
        assertEquals(Home.class.getName(), pm.getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName());
        ListView l = open(new File(DLNA));
        // The first level lists the servers, each named with its folder's name in parentheses.
        assertRows("Stand-in media server (dlna)", l);
        assertNotNull(((ImageView) row(l, 0).findViewById(R.id.icon)).getDrawable());
        click(l, 0);
        assertRows(ROOT, l);
        click(l, 2);
        // Tapping the photo hands it to another app as ACTION_VIEW with the MIME type image/png.
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " image/png", view.getAction() + " " + view.getType());
        click(l, 1);
        // Tapping the video starts a play intent, which is kept to launch Player at the end.
        Intent play = shadowOf(app).getNextStartedActivity();
        click(l, 0);
        assertRows("beach 240B 00:01:35|city_night 240B 00:45:00", l);
        // Back climbs one level at a time: folder, root, server list, and then it finishes the
        // activity.
        dlna.onBackPressed();
        assertRows(ROOT, l);
        dlna.onBackPressed();
        assertRows("Stand-in media server (dlna)", l);
        dlna.onBackPressed();
        assertTrue(dlna.isFinishing());

        ActivityController<Player> pc = Robolectric.buildActivity(Player.class, play).setup();
        Host.createSurfaces(pc.get().getWindow().getDecorView());
        // Player has read the clip's length once its seek bar max is 30000 ms, the 00:00:30 shown
        // in the row.
        until(30000, () -> pc.get().mSeekBar.getMax());
        pc.pause().stop().destroy();
    }

    @Test
    public void emptyFolderAndRemovedServer() throws Exception {
        // A fresh temp folder that holds only one empty subfolder.
        File root = Files.createTempDirectory("dlna").toFile();
        new File(root, "empty").mkdir();
        ListView l = open(root);
        click(l, 0);
        assertRows("empty 0个项目", l);
        click(l, 0);
        // Opening a folder with no children shows a toast (此文件夹为空, the folder is empty) instead of
        // a new list.
        until("此文件夹为空", ShadowToast::getTextOfLatestToast);
        dlna.onBackPressed();
        dlna.onBackPressed();
        assertRows("Stand-in media server (" + root.getName() + ")", l);
        System.clearProperty("mediacenter.dlna.folder");
        // With the property cleared, a new search loses the server: the list empties and a toast
        // names the device that left.
        controlPoint().search().get();
        assertRows("", l);
        assertEquals("设备 Stand-in media server (" + root.getName() + ") 已离开", ShadowToast.getTextOfLatestToast());
        // it comes back and leaves while its folder is shown: the (empty) server list shows, back leaves
        System.setProperty("mediacenter.dlna.folder", root.getAbsolutePath());
        controlPoint().search().get();
        click(l, 0);
        assertRows("empty 0个项目", l);
        System.clearProperty("mediacenter.dlna.folder");
        // The server leaves while its folder is open. The list falls back to the empty server
        // list, so one back finishes the activity.
        controlPoint().search().get();
        assertRows("", l);
        dlna.onBackPressed();
        assertTrue(dlna.isFinishing());
    }

    @Test
    public void playsLocalVideoOnRendererOverHttp() throws Exception {
        discover(new File(DLNA));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The file name has a space, so its path and its file URI differ in form. The media info
        // below is registered under both, with a length of 2700000 ms (45 minutes).
        File f = new File(Environment.getExternalStorageDirectory(), "city night.mp4");
        Files.copy(new File(DLNA, "movies/city_night.mp4").toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        for (String s : new String[] { f.getPath(), Uri.fromFile(f).toString() }) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(s), new ShadowMediaPlayer.MediaInfo(2700000, 0));
        }
        ActivityController<Player> pc = Robolectric.buildActivity(Player.class,
                new Intent(app, Player.class).setData(Uri.fromFile(f))).setup();
        Player p = pc.get();
        Host.createSurfaces(p.getWindow().getDecorView());
        // Local playback has started once the seek bar max equals that duration.
        until(2700000, () -> p.mSeekBar.getMax());
        p.mDmrPlay.performClick();
        PopupWindow w = shadowOf(app).getLatestPopupWindow();
        // The renderer button opens a popup that lists renderers; its first row picks the one that
        // discovery found.
        row(w.getContentView().findViewById(R.id.player_list), 0).performClick();
        View v = w.getContentView();
        TextView state = v.findViewById(R.id.rp_state);
        SeekBar bar = v.findViewById(R.id.rp_seekbar);
        // 正在播放 is the playing state the popup shows once the renderer plays.
        until("正在播放", () -> state.getText().toString());

        // The renderer got an http URI of the file and fetched it from CustomServer.
        GetPositionCallBack pos = new GetPositionCallBack(Constants.INSTANCEID,
                BrowseRegistryListener.getDevices(Constants.SERVICE_TYPE_AV).get(0).findService(Constants.SERVICE_TYPE_AV));
        // Asks the renderer which URI it was given.
        controlPoint().execute(pos).get();
        String uri = pos.getActionInvocation().getOutput("TrackURI").getValue().toString();
        assertTrue(uri, uri.startsWith("http://"));
        // The URI must serve exactly the file's bytes.
        try (InputStream in = new URL(uri).openStream()) {
            assertArrayEquals(Files.readAllBytes(f.toPath()), in.readAllBytes());
        }

        seek(bar, 1200000); // 20 of 45 minutes: the polled progress goes on from there
        until(true, () -> bar.getProgress() > 1200000);
        // The play button toggles between pause (已暂停) and resume. After resuming, the polled
        // progress must not fall back.
        v.findViewById(R.id.rp_play).performClick();
        until("已暂停", () -> state.getText().toString());
        int paused = bar.getProgress();
        v.findViewById(R.id.rp_play).performClick();
        until("正在播放", () -> state.getText().toString());
        Host.settle(500);
        assertTrue(bar.getProgress() >= paused);
        ImageView voice = v.findViewById(R.id.rp_voice);
        voice.performClick();
        // Clicking the voice button switches its image to the sel_rp_voice drawable.
        until(R.drawable.sel_rp_voice, () -> shadowOf(voice.getDrawable()).getCreatedFromResId());
        seek(bar, bar.getMax());
        // Seeking to the end brings the ended state, 播放结束.
        until("播放结束", () -> state.getText().toString());
        Host.settle(500);
        bar.setProgress(0); // no poll after the end: nothing moves the bar again
        Host.settle(2500);
        assertEquals(0, bar.getProgress());
        v.findViewById(R.id.rp_back).performClick();
        // The back button closes the popup.
        assertFalse(w.isShowing());
        pc.pause().stop().destroy();
    }

    /** Callbacks built without a Context report to no one; a browse keeps the children after a foreign one. */
    @Test
    public void callbacksWithoutContextAndForeignChild() throws Exception {
        discover(new File(DLNA));
        Service av = BrowseRegistryListener.getDevices(Constants.SERVICE_TYPE_AV).get(0).findService(Constants.SERVICE_TYPE_AV);
        // Each of these callbacks is built without a Context, and executing it must complete
        // without throwing.
        for (ActionCallback c : new ActionCallback[] { new SetAVTransportURICallBack(av, "http://127.0.0.1/none.mp4"),
                new PlayCallBack(Constants.INSTANCEID, av), new PauseCallBack(Constants.INSTANCEID, av),
                new StopCallBack(Constants.INSTANCEID, av) }) {
            controlPoint().execute(c).get();
        }
        GetPositionCallBack pos = new GetPositionCallBack(Constants.INSTANCEID, av);
        // A failure reported straight to a callback without a Context must not throw either.
        pos.failure(pos.getActionInvocation(), new UpnpResponse(404, "Not Found"), "Error: Device answered 404 Not Found");

        List<String> got = new ArrayList<>();
        BrowseCallBack browse = new BrowseCallBack(null, "1", BrowseFlag.DIRECT_CHILDREN);
        browse.setHandler(new Handler(Looper.getMainLooper(), m -> got.add(m.what + " " + m.obj)), app);
        // Container "other" has parent "8", not the browsed "1". Only "sub" and "clip", the
        // children of "1" listed after it, are reported.
        browse.received(browse.getActionInvocation(), new DIDLContent().addContainer(new Container("9", "8", "other", null, null, 0))
                .addContainer(new Container("2", "1", "sub", null, null, 0)).addItem(new VideoItem("3", "1", "clip", null,
                new Res(MimeType.valueOf("video/mp4"), 240L, "http://127.0.0.1/clip.mp4"))));
        // Runs the queued handler messages before the assertion reads them.
        shadowOf(Looper.getMainLooper()).idle();
        // Each child arrives as a message whose what and obj print as 4 and its title.
        assertEquals("[4 sub, 4 clip]", got.toString());
    }

    /** Starts discovery as Home does, with the stand-in media server over folder. */
    private void discover(File folder) throws Exception {
        System.setProperty("mediacenter.dlna.folder", folder.getAbsolutePath());
        // Clears any devices a previous test left in the static registry.
        BrowseRegistryListener.onExit();
        app.startService(new Intent(app, BrowserUpnpService.class));
        UpnpServiceProxy.getSingleTon().setRegistryListener(new BrowseRegistryListener(app));
        Host.runStartedServices();
        // Waits until one media server and one renderer are known, two devices in all.
        until(true, () -> BrowseRegistryListener.getDevices(Constants.SERVICE_TYPE_SERVER).size()
                + BrowseRegistryListener.getDevices(Constants.SERVICE_TYPE_AV).size() == 2);
    }

    /** Opens the DLNA entry alone (it starts discovery itself), with the media server over folder. */
    private ListView open(File folder) throws Exception {
        System.setProperty("mediacenter.dlna.folder", folder.getAbsolutePath());
        BrowseRegistryListener.onExit(); // a new process
        dlna = Robolectric.buildActivity(Dlna.class).setup().get();
        Host.runStartedServices();
        return dlna.findViewById(R.id.dlnalist);
    }

    private static ControlPoint controlPoint() {
        // Every control point call goes through the service held by the UpnpServiceProxy
        // singleton.
        return UpnpServiceProxy.getSingleTon().getUpnpService().getControlPoint();
    }

    private static void click(ListView l, int i) {
        // Performs an item click on the row's view as a tap would, without any touch events.
        l.performItemClick(row(l, i), i, 0);
    }

    private static View row(ListView l, int i) {
        // Rows appear asynchronously, so this waits for row i before reading it.
        until(true, () -> l.getChildCount() > i);
        return l.getChildAt(i);
    }

    /** The user lets go of the remote seek bar at ms. */
    private static void seek(SeekBar bar, int ms) {
        bar.setProgress(ms);
        // Calls the listener's onStopTrackingTouch after the progress is set, as a finger lifting
        // would, since setProgress alone is not a release.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    /** Rows as their shown texts, "|" between rows. */
    private static void assertRows(String want, ListView l) {
        until(want, () -> {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < l.getChildCount(); i++) {
                // Each row is trimmed and the rows are joined by "|". A row that shows clip, 240B
                // and 00:00:30 reads "clip 240B 00:00:30".
                sb.append(i > 0 ? "|" : "").append(text(l.getChildAt(i)).trim());
            }
            return sb.toString();
        });
    }

    private static String text(View v) {
        // An invisible or gone view counts as no text, together with all its children.
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof TextView) {
            // Each TextView adds its text after a space, so a row's texts come out space-separated
            // in depth-first order.
            return " " + ((TextView) v).getText();
        }
        String s = "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s += text(((ViewGroup) v).getChildAt(i));
        }
        return s;
    }

    /** Lets the program work until got gives want, for up to 5 s. */
    private static <T> void until(T want, Supplier<T> got) {
        T g = got.get();
        // Re-reads the value after every 50 ms of Host.settle until it matches or 5 s pass.
        for (long end = System.currentTimeMillis() + 5000; !want.equals(g) && System.currentTimeMillis() < end; g = got.get()) {
            Host.settle(50);
        }
        // Fails with the last value read, so a timeout shows how far the program got.
        assertEquals(want, g);
    }
}
