// Stand-in for OkGo's HTTP helpers (OkGo is not served).
package com.lzy.okgo.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class HttpUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void runOnUiThread(Runnable runnable) {
        MAIN.post(runnable);
    }

    /** The name from Content-Disposition, else the last segment of the URL's path. */
    public static String getNetFileName(okhttp3.Response response, String url) {
        String disposition = response.header("Content-Disposition");
        if (disposition != null) {
            int at = disposition.toLowerCase().indexOf("filename=");
            if (at >= 0) {
                String name = disposition.substring(at + "filename=".length()).replace("\"", "").trim();
                if (!TextUtils.isEmpty(name)) return name;
            }
        }
        String path = url;
        int query = path.indexOf('?');
        if (query >= 0) path = path.substring(0, query);
        String name = path.substring(path.lastIndexOf('/') + 1);
        try {
            name = URLDecoder.decode(name, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException ignored) {
        }
        return TextUtils.isEmpty(name) ? "unknownfile_" + System.currentTimeMillis() : name;
    }
}
