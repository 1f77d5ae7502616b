/*
 * Drops null or empty messages. It prints them to standard output with a "kernel:net" prefix only
 * when debug is enabled, and otherwise always passes them to Logan under the net log tags.
 */
package com.sankuai.meituan.kernel.net.utils;

import com.dianping.networklog.Logan;
import com.sankuai.meituan.kernel.net.base.NetAnalyseInfoSingleton;
import com.sankuai.meituan.kernel.net.impl.INetFactoryImpl;

public class LogUtil {

    public static void log(String msg) {
        if (msg == null || msg.length() == 0) {
            return;
        }
        if (NetAnalyseInfoSingleton.enableDebug()) {
            System.out.println("kernel:net " + msg);
        }
        Logan.w(msg, 3, INetFactoryImpl.RETROFIT_NETLOG_TAGS);
    }
}
