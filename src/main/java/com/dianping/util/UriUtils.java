package com.dianping.util;

import android.net.Uri;

public class UriUtils {

    /**
     * The path of url ("/a/b.bin" for "http://host/a/b.bin?x=1"), or "" when it has none.
     */
    public static String parsePath(String url) {
        if (url == null) {
            return "";
        }
        String path = Uri.parse(url).getPath();
        return path == null ? "" : path;
    }
}
