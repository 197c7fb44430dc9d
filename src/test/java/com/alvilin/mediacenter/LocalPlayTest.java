/*
 * Drives the local-video screens under Robolectric: LocalVideo's scan and refresh, Player with its
 * seek bar and breakpoint resume, Recent and Fav. Each test puts small files in external storage's
 * Movies folder and registers their durations with ShadowMediaPlayer through video. It opens the
 * screens with open and waits for the program's background threads with until, which keeps the
 * main looper turning through Host.settle. What the screens stored is then checked by reading the
 * database singleton directly.
 */
package com.alvilin.mediacenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore.Video.Media;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alvilin.mediacenter.entity.MediaInfo;
import com.alvilin.mediacenter.entity.TVInfo;
import com.alvilin.mediacenter.entity.VideoInfo;
import com.alvilin.mediacenter.utils.TvLoader;
import com.alvilin.mediacenter.view.SettingItemTest;
import com.alvilin.tv.channel.entity.Channel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** Local videos, their playback, recent and favourites, each from the screen Home's tile opens. */
@RunWith(RobolectricTestRunner.class)
public class LocalPlayTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every test's videos go in this folder, which fresh creates before each test.
     */
    private final File dir = new File(Environment.getExternalStorageDirectory(), "Movies");
    private MediaProvider db;

    @Before
    public void fresh() throws Exception {
        // A new process on the phone: the program's singletons don't outlive a test here either.
        for (Class<?> c : new Class<?>[] {MediaProvider.class, TvLoader.class}) {
            Field f = c.getDeclaredField("mSelf");
            f.setAccessible(true);
            f.set(null, null);
        }
        dir.mkdirs();
        // This is taken only after both mSelf fields are cleared, so it is not the previous test's
        // instance.
        db = MediaProvider.InstanceOf(app);
    }

    /**
     * A MediaStore entry gives a.mp4 its path, size and duration, b's duration comes only from
     * ShadowMediaPlayer, and notes.txt must be skipped.
     */
    @Test
    public void scanListsEachVideoOnceAndRefreshDropsAVanishedOne() throws Exception {
        // The phone's MediaStore knows a.mp4 (and its duration); the disk also holds b.3gp and a text.
        ContentValues v = new ContentValues();
        v.put(Media.DISPLAY_NAME, "a.mp4");
        v.put(Media.RELATIVE_PATH, "Movies/");
        // 3,000,000,000 bytes divided by 1024³ is about 2.79, which the row shows as 2.8GB.
        v.put(Media.SIZE, 3_000_000_000L);
        // The row's end_time field shows these 5000 ms as 00:00:05.
        v.put(Media.DURATION, 5000);
        ContentResolver cr = app.getContentResolver();
        // Querying the new row's DATA column gives the file path MediaStore assigned, and the scan
        // must then find that path on disk.
        Cursor c = cr.query(cr.insert(Media.EXTERNAL_CONTENT_URI, v), new String[] {Media.DATA}, null, null, null);
        c.moveToFirst();
        File a = new File(c.getString(0)), b = video("b's.3gp", 7000);
        // Writes 16 bytes at that path so the entry has a file behind it.
        Files.write(a.toPath(), new byte[16]);
        Files.write(new File(dir, "notes.txt").toPath(), new byte[1]);
        LocalVideo lv = open(LocalVideo.class);
        ListView list = lv.findViewById(R.id.content);
        // Two rows rather than three shows that the text file was left out.
        until(() -> list.getCount() == 2);
        assertEquals(2, db.getAllVideoList(app, null).size());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("a.mp4 2.8GB 00:00:05", text(row, R.id.name) + " " + text(row, R.id.detail) + " "
                + text(row, R.id.end_time));
        // The name holds an apostrophe, and the lookup by that path still finds the 7000 ms that
        // video registered.
        assertEquals(7000, db.getVideoInfo(app, b.getPath()).getDuration());
        b.delete();
        // The second click lands while the first rescan still runs, so the toast reports the task
        // as already working.
        lv.findViewById(R.id.refresh).performClick();
        lv.findViewById(R.id.refresh).performClick();
        assertEquals(app.getString(R.string.text_task_working), toast());
        // After b.delete, the rescan drops its row, leaving one in both the list and the database.
        until(() -> list.getCount() == 1);
        assertEquals(1, list.getCount());
        assertEquals(1, db.getAllVideoList(app, null).size());
    }

    @Test
    public void playingThenLeavingStoresThePointThatRecentListsFirst() throws Exception {
        MediaProvider.initPreference(app);
        video("a.mp4", 60000);
        video("b.mp4", 60000);
        // Channel 7 goes into recent before any playback, so the video played later must rank
        // above it.
        db.storeToRecentFromTVLivePlayer(new TVInfo(new Channel(7, "TV", "http://127.0.0.1/tv", "x"), 8), 1000);
        LocalVideo lv = open(LocalVideo.class);
        ListView list = lv.findViewById(R.id.content);
        until(() -> list.getCount() == 2);
        // Row 1's path is kept to compare with Recent's first row at the end.
        String played = ((VideoInfo) list.getItemAtPosition(1)).getPath();
        list.performItemClick(null, 1, 1);
        Intent intent = shadowOf(lv).getNextStartedActivity();
        // The started intent carries both listed videos under the ShowAll key, not only the
        // clicked one.
        assertEquals(2, intent.getParcelableArrayListExtra("com.alvilin.mediacenter.ShowAll").size());
        ActivityController<Player> pc = Robolectric.buildActivity(Player.class, intent).setup();
        Player p = pc.get();
        Host.settle(1500); // the surface comes after the player has set its URI
        Host.createSurfaces(p.getWindow().getDecorView());
        long t = SystemClock.uptimeMillis();
        // a touch on the bar while the video still loads: the bar follows the playback afterwards
        p.mSeekBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 1, 0));
        p.mSeekBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 1, 0));
        until(() -> p.mSeekBar.getProgress() > 0);
        assertTrue(p.mSeekBar.getProgress() > 0);
        // The bar's maximum is the 60000 ms that video registered for both files.
        assertEquals(60000, p.mSeekBar.getMax());
        // An ACTION_UP at half the bar's width seeks to about 30000 of 60000, and the wait then
        // needs playback past that point.
        p.mSeekBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, p.mSeekBar.getWidth() / 2f, 1, 0));
        until(() -> p.mSeekBar.getProgress() > 30000);
        p.findViewById(R.id.play_pause).performClick();
        p.findViewById(R.id.bright).performClick();
        assertTrue(p.mBrightWindow.isShowing());
        Host.settle(600);
        // The rescan below must end with row 1 carrying exactly this value as its last seek.
        int point = p.mSeekBar.getProgress();
        // Pausing through destroying is the leaving that stores the point.
        pc.pause().stop().destroy();
        lv.findViewById(R.id.refresh).performClick(); // the play record comes in while a rescan runs
        until(() -> list.getCount() == 2 && ((VideoInfo) list.getItemAtPosition(1)).getLastSeek() == point);
        assertEquals(point, ((VideoInfo) list.getItemAtPosition(1)).getLastSeek());
        Recent r = open(Recent.class);
        ListView rl = r.findViewById(R.id.listview);
        until(() -> rl.getCount() == 2);
        // Recent's first row is the video just played, ahead of the earlier TV entry.
        assertEquals(played, ((MediaInfo) rl.getItemAtPosition(0)).getPath());
        rl.performItemClick(null, 1, 1);
        // Row 1, the TV channel, opens TvLivePlayer rather than Player.
        assertEquals(TvLivePlayer.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Resume needs the breakpoint setting on and a stored point. It is checked with a registered
     * file, with the sample file the soft decoder plays, and with the setting off.
     */
    @Test
    public void breakpointResumesOnlyWhenOnAndNearTheEndStoresZero() throws Exception {
        String path = video("a.mp4", 10000).getPath();
        db.storeLocalVideoToDatabase(app, "a.mp4", path, 16, 10000);
        // Records 6000 of the 10000 ms as the point to resume from.
        db.storeToRecenFromLocalPlayer(path, 1, 6000, 10000);
        MediaProvider.storeBreakPoint(app, true);
        // A point of at least 6000 shows that playback started at the stored point rather than at
        // 0.
        assertTrue(playAndLeave(path) >= 6000);
        // The phone's decoder can't open this one: the soft decoder takes over at the breakpoint.
        File soft = new File(dir, "c.mp4");
        // The file is copied from the sample media rather than written through video, so
        // ShadowMediaPlayer has no info for it.
        Files.copy(new File("stubs/data/media/wasu_5210001.mp4").toPath(), soft.toPath());
        db.storeLocalVideoToDatabase(app, "c.mp4", soft.getPath(), 240, 95000);
        db.storeToRecenFromLocalPlayer(soft.getPath(), 1, 6000, 95000);
        assertTrue(playAndLeave(soft.getPath()) >= 6000);
        // a's stored point reads 0 now, though it was left past 6000 above, and the next line sets
        // its record back to 6000.
        assertEquals(0, db.getVideoInfo(app, path).getLastSeek());
        db.storeToRecenFromLocalPlayer(path, 1, 6000, 10000);
        // The user switches breakpoint off in Setting.
        Setting setting = open(Setting.class);
        // find locates the Setting row by its text, and one click turns breakpoint off.
        SettingItemTest.find(setting.findViewById(android.R.id.content),
                app.getString(R.string.text_breakpoint)).performClick();
        assertFalse(MediaProvider.readBreakPoint(app));
        // A point under 6000 means playback began from the start despite the stored 6000.
        assertTrue(playAndLeave(path) < 6000);
        // opened by its URI alone
        assertTrue(playAndLeave(new Intent(app, Player.class).setData(Uri.parse(path))) < 6000);
    }

    @Test
    public void favouriteShowsInFavAndDeleteClearsIt() throws Exception {
        video("a.mp4", 5000);
        LocalVideo lv = open(LocalVideo.class);
        ListView list = lv.findViewById(R.id.content);
        // Waits for a laid-out child, because the fav button is clicked on the row view itself.
        until(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.fav).performClick();
        Fav fav = open(Fav.class);
        ListView fl = fav.findViewById(R.id.listview);
        until(() -> fl.getCount() == 1);
        assertEquals(1, fl.getCount());
        fl.performItemClick(null, 0, 0);
        assertEquals(Player.class.getName(), shadowOf(fav).getNextStartedActivity().getComponent().getClassName());
        fav.findViewById(R.id.btn_delete).performClick();
        // Checked without waiting, because the Fav list empties within the click.
        assertEquals(0, fl.getCount());
        assertTrue(db.getFavList(app, null).isEmpty());
        // The still-open LocalVideo list sees the flag cleared.
        until(() -> !((VideoInfo) list.getItemAtPosition(0)).isFav());
        assertFalse(((VideoInfo) list.getItemAtPosition(0)).isFav());
        // A second delete on the now empty list toasts text_no_fav.
        fav.findViewById(R.id.btn_delete).performClick();
        assertEquals(app.getString(R.string.text_no_fav), toast());
    }

    @Test
    public void emptyListsSaySo() {
        // Movies holds no videos, so the scan toasts list_is_empty.
        open(LocalVideo.class);
        until(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.list_is_empty), toast());
        // Resetting makes the next wait see a new toast rather than this one.
        ShadowToast.reset();
        Recent r = open(Recent.class);
        until(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.text_no_recent), toast());
        ShadowToast.reset();
        // Delete with nothing in Recent toasts the same text_no_recent.
        r.findViewById(R.id.btn_delete).performClick();
        assertEquals(app.getString(R.string.text_no_recent), toast());
    }

    /**
     * Sends the stored VideoInfo as the data extra along with the path as URI, while the other
     * overload takes any intent.
     */
    private int playAndLeave(String path) {
        return playAndLeave(new Intent(app, Player.class).setData(Uri.parse(path)).putExtra("data", db.getVideoInfo(app, path)));
    }

    /**
     * Returns the progress at the first moment it passes 0, then leaves. If that never happens
     * within until's limit, it returns whatever the bar shows, possibly 0.
     */
    private int playAndLeave(Intent i) {
        ActivityController<Player> pc = Robolectric.buildActivity(Player.class, i).setup();
        Host.createSurfaces(pc.get().getWindow().getDecorView());
        until(() -> pc.get().mSeekBar.getProgress() > 0);
        int point = pc.get().mSeekBar.getProgress();
        pc.pause().stop().destroy();
        return point;
    }

    private File video(String name, int ms) throws Exception {
        File f = new File(dir, name);
        Files.write(f.toPath(), new byte[16]);
        // When Player opens this path, ShadowMediaPlayer reports ms as its duration, with a
        // preparation delay of 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(ms, 0));
        return f;
    }

    private static <T extends Activity> T open(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    /** Lets the program's threads work until done holds (10 s at most). */
    private static void until(BooleanSupplier done) {
        // Returns without failing when done never holds, so the caller's assertion reports it.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Host.settle(100);
        }
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String toast() {
        // A toast must have been shown, and its text is read from the TextView that is its view.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }
}
