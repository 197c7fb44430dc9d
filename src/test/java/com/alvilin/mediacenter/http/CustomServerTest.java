/*
 * Checks that CustomServer serves a file on external storage at the URL built from its encoded
 * path, and answers 404 once that file is deleted. It also answers 404 for a file in the app's
 * private files directory, whether that file is asked for by its own path or by a path that starts
 * at the storage directory and reaches it through relativized segments. Each test starts the
 * server, and the @After method stops it.
 */
package com.alvilin.mediacenter.http;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CustomServerTest {
    /**
     * Port 0 is passed in, so get() asks getLocalPort for the port actually in use rather than
     * assuming one.
     */
    private final CustomServer mServer = new CustomServer(0);

    @After
    public void stop() {
        // Runs after each test so the listening server started by that test does not outlive it.
        mServer.stop();
    }

    @Test
    public void servesLocalFileAnd404ForMissing() throws Exception {
        // Reports storage as mounted so that code checking the storage state treats it as
        // available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The space in the name means the request only succeeds if encode and the server's path
        // handling agree on escaping.
        File file = new File(Environment.getExternalStorageDirectory(), "clip one.mp4");
        Files.write(file.toPath(), "video bytes".getBytes(StandardCharsets.UTF_8));
        mServer.start();
        HttpURLConnection ok = get(file.getPath());
        assertEquals(200, ok.getResponseCode());
        try (InputStream in = ok.getInputStream()) {
            assertEquals("video bytes", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        file.delete();
        // The same URL that just gave 200 must now give 404, so the server looks at the file on
        // each request.
        assertEquals(404, get(file.getPath()).getResponseCode());
    }

    @Test
    public void servesNothingOffTheStorage() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File card = Environment.getExternalStorageDirectory();
        File own = new File(RuntimeEnvironment.getApplication().getFilesDir(), "settings.xml");
        Files.write(own.toPath(), "private".getBytes(StandardCharsets.UTF_8));
        mServer.start();
        assertEquals(404, get(own.getPath()).getResponseCode());
        assertEquals(404, get(card + "/" + card.toPath().relativize(own.toPath())).getResponseCode());
    }

    /** The URL DmrPlayController hands a renderer for a local file. */
    private HttpURLConnection get(String path) throws Exception {
        // The whole absolute file path, encoded as UTF-8, forms the request path, so the server
        // decides from the path itself what it may serve.
        return (HttpURLConnection) new URL("http://127.0.0.1:" + mServer.getLocalPort() + "/"
                + CustomServer.encode(path, "UTF-8")).openConnection();
    }
}
