/*
 * Drives a player from AbsMediaPlayer.getMediaPlayer(true) over a 3000 ms source registered with
 * Robolectric's ShadowMediaPlayer. It advances the main looper in fixed steps and checks that the
 * listeners fire in order: prepared with the duration, progress ticks after start, then completion
 * with playback stopped. Each listener appends a string to one list, so order and values are
 * compared in a single assertion.
 */
package com.alvilin.mediacenter.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerTest {
    private static final String PATH = "/sdcard/movie.mp4";

    @Test
    public void defaultDecoderReportsPreparedProgressCompletion() {
        // MediaInfo(3000, 100) gives a 3000 ms duration and a 100 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(PATH), new MediaInfo(3000, 100));
        final List<String> events = new ArrayList<String>();
        AbsMediaPlayer mp = AbsMediaPlayer.getMediaPlayer(true);
        mp.setOnPreparedListener(p -> events.add("prepared " + p.getDuration()));
        mp.setOnProgressUpdateListener((p, time, length) -> events.add("progress " + time + "/" + length));
        mp.setOnCompletionListener(p -> events.add("completion"));
        mp.setDataSource(PATH, 0);
        mp.prepareAsync();
        // 200 ms covers the 100 ms preparation delay; no progress is reported before start().
        idle(200);
        assertEquals("[prepared 3000]", events.toString());
        mp.start();
        idle(1000);
        // Over 1000 ms after start, progress arrives at 0, 500 and 1000, which is a 500 ms period,
        // each with length 3000.
        assertEquals("[prepared 3000, progress 0/3000, progress 500/3000, progress 1000/3000]",
                events.toString());
        // 1000 + 3000 ms passes the 3000 ms end, so the last recorded event must be completion.
        idle(3000);
        assertEquals("completion", events.get(events.size() - 1));
        assertFalse(mp.isPlaying());
        mp.release();
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms and runs whatever becomes due, so delayed
        // messages fire on the test thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
