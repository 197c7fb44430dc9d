/*
 * Tests the hand-off between the full-screen Player activity and the floating window that
 * FloatVideo shows through WindowManager. Setup registers a 60 s local video with
 * ShadowMediaPlayer and stores it in MediaProvider. The first test plays in Player and moves to
 * the float window, where the position travels in "video_position" and keeps growing. It then
 * returns to Player, checks the stored last seek and that playback resumes from it. The second
 * test checks three cases: closing a local window stores its position and recent entry; a live
 * channel hides the seek bar and position; and opening Player or an extra-less FloatVideo leaves
 * no float window.
 */
package com.alvilin.mediacenter.standout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.SeekBar;

import com.alvilin.mediacenter.Host;
import com.alvilin.mediacenter.MediaProvider;
import com.alvilin.mediacenter.Player;
import com.alvilin.mediacenter.R;
import com.alvilin.mediacenter.entity.TVInfo;
import com.alvilin.mediacenter.entity.VideoInfo;
import com.alvilin.mediacenter.standout.activity.FloatVideo;
import com.alvilin.mediacenter.view.VlcVideoView;
import com.alvilin.tv.channel.entity.Channel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class FloatVideoTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Database handle that setup writes the video into and the tests read last seek and recents
     * from.
     */
    private MediaProvider db;
    private String path;

    @Before
    public void localVideo() {
        File f = new File(Environment.getExternalStorageDirectory(), "movie.mp4");
        path = f.getPath();
        // Media info is registered under both the plain path and its file URI, so either form used
        // as a data source finds it.
        for (String s : new String[] {path, Uri.fromFile(f).toString()}) {
            // 60000 ms long with no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(s), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        MediaProvider.initPreference(app);
        db = MediaProvider.InstanceOf(app);
        db.storeLocalVideoToDatabase(app, "movie.mp4", path, 1, 60000);
    }

    @Test
    public void playerFloatsAndComesBackAtTheLaterPosition() throws Exception {
        VideoInfo info = db.getVideoInfo(app, path);
        ActivityController<Player> player = Robolectric.buildActivity(Player.class,
                new Intent(app, Player.class).setData(info.getUri()).putExtra("data", info)).setup();
        VlcVideoView video = (VlcVideoView) player.get().findViewById(R.id.video);
        Host.createSurfaces(player.get().getWindow().getDecorView());
        // Playback must run past 1000 ms so the handed-off position is clearly non-zero.
        until(() -> video.getCurrentPosition() > 1000);
        player.get().findViewById(R.id.origin_to_float).performClick();
        // The button starts an activity instead of showing the window itself, so the started
        // intent is captured and later used to build FloatVideo.
        Intent toFloat = shadowOf(app).getNextStartedActivity();
        int from = toFloat.getIntExtra("video_position", 0);
        assertTrue(from > 1000);
        // Player reaches the stopped state before the float window is built from the captured
        // intent.
        player.pause().stop();

        View window = floatWindow(toFloat);
        SeekBar bar = (SeekBar) window.findViewById(R.id.float_seekbar);
        // The window's seek bar must move more than 1000 ms past the handed-off position, proving
        // playback continued there.
        until(() -> bar.getProgress() > from + 1000);
        window.findViewById(R.id.float_to_origin).performClick();
        Host.runStartedServices();
        // After the started services run, the float window is gone from WindowManager.
        assertTrue(windows().isEmpty());
        // The return to Player may be started later, so it is polled for rather than read at once.
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(Player.class.getName(), back.getComponent().getClassName());
        int stored = db.getVideoInfo(app, path).getLastSeek();
        assertTrue(stored > from + 1000);
        // The same Player instance is brought back through restart and newIntent with the return
        // intent; it must then play from at least the stored point.
        player.restart().newIntent(back).resume();
        until(() -> video.isPlaying());
        assertTrue(video.getCurrentPosition() >= stored);
    }

    @Test
    public void closeStoresLocalPointLiveHidesSeekBarPlayerOrNoExtrasCloses() throws Exception {
        // Started directly with extras rather than from Player: a local path at position 5000.
        View window = floatWindow(new Intent().putExtra("which_video", 257)
                .putExtra("video_uri", path).putExtra("video_position", 5000));
        SeekBar bar = (SeekBar) window.findViewById(R.id.float_seekbar);
        until(() -> bar.getProgress() > 5000);
        window.findViewById(R.id.float_close).performClick();
        Host.runStartedServices();
        assertTrue(windows().isEmpty());
        // Closing stores the seek bar's final progress as last seek, and the video becomes the
        // first entry of the recent list.
        assertEquals(bar.getProgress(), db.getVideoInfo(app, path).getLastSeek());
        assertEquals(path, db.getRecentList(app, null).get(0).getPath());

        String live = "http://127.0.0.1:9/live";
        // A live stream with a TVInfo as "data"; nothing needs to play for the visibility checks.
        window = floatWindow(new Intent().setData(Uri.parse(live)).putExtra("which_video", 258).putExtra("video_uri", live)
                .putExtra("data", new TVInfo(new Channel(1, "CCTV", live, null), 2)));
        assertEquals(View.GONE, window.findViewById(R.id.float_seekbar).getVisibility());
        assertEquals(View.GONE, window.findViewById(R.id.float_position).getVisibility());
        // Opening Player while a float window is up must close that window.
        Robolectric.buildActivity(Player.class, new Intent(app, Player.class).setData(Uri.parse(path))).setup();
        Host.runStartedServices();
        assertTrue(windows().isEmpty());

        // FloatVideo started with no extras shows no window.
        Robolectric.buildActivity(FloatVideo.class, new Intent(app, FloatVideo.class)).setup();
        Host.runStartedServices();
        assertTrue(windows().isEmpty());
    }

    /** FloatVideo started with intent's extras; returns the window it shows. */
    private View floatWindow(Intent intent) throws Exception {
        // setClass turns the caller's intent into one for FloatVideo; exactly one float window
        // must appear, and its surfaces are created before it is returned.
        Robolectric.buildActivity(FloatVideo.class, intent.setClass(app, FloatVideo.class)).setup();
        Host.runStartedServices();
        List<View> views = windows();
        assertEquals(1, views.size());
        Host.createSurfaces(views.get(0));
        return views.get(0);
    }

    /** The floating windows shown through WindowManager. */
    private List<View> windows() {
        List<View> views = new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(
                app.getSystemService(Context.WINDOW_SERVICE))).getViews());
        // Only views holding R.id.floatvideo count, so other windows the app adds are ignored.
        views.removeIf(v -> v.findViewById(R.id.floatvideo) == null);
        return views;
    }

    private static void until(BooleanSupplier done) {
        // Polls up to 100 rounds of Host.settle(100); the final assert fails the test if the
        // condition never became true.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) Host.settle(100);
        assertTrue(done.getAsBoolean());
    }
}
