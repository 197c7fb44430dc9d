package com.alvilin.mediacenter.http;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CustomServerTest {
    private final CustomServer mServer = new CustomServer(0);

    @After
    public void stop() {
        mServer.stop();
    }

    @Test
    public void servesLocalFileAnd404ForMissing() throws Exception {
        File file = File.createTempFile("clip one", ".mp4");
        Files.write(file.toPath(), "video bytes".getBytes(StandardCharsets.UTF_8));
        mServer.start();
        HttpURLConnection ok = get(file.getPath());
        assertEquals(200, ok.getResponseCode());
        try (InputStream in = ok.getInputStream()) {
            assertEquals("video bytes", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        file.delete();
        assertEquals(404, get(file.getPath()).getResponseCode());
    }

    /** The URL DmrPlayController hands a renderer for a local file. */
    private HttpURLConnection get(String path) throws Exception {
        return (HttpURLConnection) new URL("http://127.0.0.1:" + mServer.getLocalPort() + "/"
                + CustomServer.encode(path, "UTF-8")).openConnection();
    }
}
