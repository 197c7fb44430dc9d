package com.alvilin.mediacenter.http;

import android.text.TextUtils;
import android.util.Log;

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
            str = URLDecoder.decode(str, charset);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }
    
    // 按解码后的请求路径返回本地文件，不存在时返回 404
    protected void serve(Request req, Response resp) throws IOException {
        String path = decode(req.getPath(), CHARSET_DEF);
        Log.i(TAG, "request path : " + path);
        File file = new File(path);
        if (file.exists()) {
            HTTPServer.FileContextHandler fileContextHandler = new FileContextHandler(file, path);
            fileContextHandler.serve(req, resp);
        } else {
            resp.sendError(404);
        }
    }
}
