package com.dianping.nvnetwork.util;

import com.dianping.networklog.Logan;

/**
 * Network library lines kept in Logan (type 4, the network log).
 */
public class NetWorkLog {

    public static void w(String msg) {
        Logan.w(msg, 4);
    }
}
