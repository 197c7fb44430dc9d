/*
 * Runs an HTTP file server. serve URL-decodes the request path and treats it as an absolute local
 * path. It hands the file to FileContextHandler only when the file exists and its canonical path
 * lies under one of the volumes from Utils.getMountedStorage. Every other request gets a 404.
 */
package com.alvilin.mediacenter.http;

import android.text.TextUtils;
import android.util.Log;

import com.alvilin.mediacenter.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class CustomServer extends HTTPServer {
    public static final String TAG = "com.alvilin.mediacenter.http";
    public static final String CHARSET_DEF = "UTF-8";
    private final static int PORT = 8080;
    
    // constructor 构造方法
    public CustomServer(int port) {
        super(port);
    }

    public static String encode(String str, String charsetName) {
        // TextUtils.isEmpty also covers null, so a null or empty charset falls back to UTF-8; if
        // the charset is unsupported, the input comes back unchanged.
        String charset = TextUtils.isEmpty(charsetName) ? CHARSET_DEF : charsetName;
        try {
            str = URLEncoder.encode(str, charset);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }

    public static String decode(String str, String charsetName) {
        String charset = TextUtils.isEmpty(charsetName) ? CHARSET_DEF : charsetName;
        try {
            // For example "/storage/My%20Video.mp4" decodes to "/storage/My Video.mp4"; a literal
            // "+" also becomes a space.
            str = URLDecoder.decode(str, charset);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }
    
    // 按解码后的请求路径返回已挂载存储上的本地文件，不存在或不在存储上时返回 404
    protected void serve(Request req, Response resp) throws IOException {
        String path = decode(req.getPath(), CHARSET_DEF);
        Log.i(TAG, "request path : " + path);
        File file = new File(path);
        if (file.exists() && isOnStorage(file)) {
            new FileContextHandler(file, path).serve(req, resp);
        } else {
            resp.sendError(404);
        }
    }

    // 规范路径须在某个已挂载存储目录之下，"../" 和链接都走不出去
    private static boolean isOnStorage(File file) throws IOException {
        String path = file.getCanonicalPath();
        for (String volume : Utils.getMountedStorage()) {
            // The added separator stops a sibling such as /mnt/sdcard2 from matching the volume
            // /mnt/sdcard; the volume root itself does not match.
            if (path.startsWith(new File(volume).getCanonicalPath() + File.separator)) {
                return true;
            }
        }
        return false;
    }
}
