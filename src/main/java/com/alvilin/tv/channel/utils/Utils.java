/*
 * Fetches URLs into a per-URL cache file and reads streams as text, both copying through an 8 KB
 * buffer. getFileFromNetwork names the file by the hex of the URL's hashCode and reuses it while
 * it is younger than cacheAge.
 */
package com.alvilin.tv.channel.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Utils {
    private static final int TIMEOUT = 10 * 1000;

    /**
     * Returns the file of url cached in cacheDir. A cached copy younger than cacheAge ms is
     * returned as it is; otherwise, and always when cacheAge is 0, the url is fetched again.
     * Returns null when the fetch fails.
     */
    public static File getFileFromNetwork(String url, File cacheDir, int cacheAge) throws IOException {
        // A hashCode of 255 would give the name "ff".
        File file = new File(cacheDir, Integer.toHexString(url.hashCode()));
        if (cacheAge > 0 && file.exists()
                && System.currentTimeMillis() - file.lastModified() < cacheAge) {
            return file;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        try {
            // A non-200 answer returns null and leaves any older cached copy untouched.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // Writing to a .tmp sibling and then renaming it keeps a half-written download from
            // taking the cached name.
            File tmp = new File(cacheDir, file.getName() + ".tmp");
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                copy(in, out);
            } finally {
                in.close();
                out.close();
            }
            return tmp.renameTo(file) ? file : null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            conn.disconnect();
        }
    }

    public static String getStringFromInputStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            copy(in, out);
        } finally {
            in.close();
        }
        // Decoding once, after the whole copy, keeps intact a multi-byte character that was split
        // between reads.
        return out.toString("UTF-8");
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }
}
