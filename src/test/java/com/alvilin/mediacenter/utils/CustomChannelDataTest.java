/*
 * Writes channel files to external storage and checks that CustomChannelData finds only tvlist.txt
 * and .tv files outside hidden folders. It then checks how channels merge into numbered TVInfo
 * entries. Lines sharing a channel name become one channel whose first URL is the main one and
 * later URLs are backups, even across files. Repeated lines, lines without a URL and blank lines
 * add nothing.
 */
package com.alvilin.mediacenter.utils;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.alvilin.mediacenter.entity.TVInfo;
import com.alvilin.tv.channel.entity.Channel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class CustomChannelDataTest {
    private static File write(String path, String text, String charset) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), path);
        // Creates tv/, b/ or .hidden/ as needed before the write.
        f.getParentFile().mkdirs();
        // Each file gets its own charset, so b/more.tv in GBK must still yield the same channel
        // names.
        Files.write(f.toPath(), text.getBytes(Charset.forName(charset)));
        return f;
    }

    @Test
    public void filesFoundOnStorageGiveChannelsWithBackups() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Space and comma both separate name from URL; the second 甲台 URL becomes a backup, while
        // the repeated first line and the line without a URL add nothing.
        File a = write("tv/tvlist.txt", "甲台 http://a/1\n甲台 http://a/2\n乙台,http://b/1\n坏行\n\n甲台 http://a/1\n", "UTF-8");
        File b = write("b/more.tv", "乙台   http://b/2\n丙台 http://c/1\n", "GBK");
        write(".hidden/x.tv", "丁台 http://d/1\n", "UTF-8");
        write("tv/notes.txt", "戊台 http://e/1\n", "UTF-8");
        List<String> paths = CustomChannelData.findCustomFilePaths();
        // Compared as sets of canonical paths, so the search order does not matter.
        assertEquals(Set.of(a.getCanonicalPath(), b.getCanonicalPath()), new HashSet<>(paths));

        // a stored custom channel keeps its number; new ones take the next free ones
        List<TVInfo> stored = new ArrayList<>(List.of(new TVInfo(new Channel(0, "旧台", "http://old", ""), 8)));
        List<TVInfo> channels = CustomChannelData.getCustomChannels(RuntimeEnvironment.getApplication(),
                stored, List.of(a.getPath(), b.getPath()));
        List<String> got = new ArrayList<>();
        // A channel without backups prints getBackUP as null.
        for (TVInfo t : channels) got.add(t.getId() + " " + t.getName() + " " + t.getPath() + " " + t.getBackUP());
        assertEquals(List.of("0 旧台 http://old null", "1 甲台 http://a/1 [http://a/2]",
                "2 乙台 http://b/1 [http://b/2]", "3 丙台 http://c/1 null"), got);
    }
}
