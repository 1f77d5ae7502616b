// Stand-in for the Logan library's network log (com.dianping.networklog.NetWorkLog): a network
// event goes into the same day log as Logan.w, with its send and request times.
package com.dianping.networklog;

public class NetWorkLog {
    public static void w(String log, int type, long sendTime, long requestTime) {
        Logan.w(log + " sendTime=" + sendTime + " requestTime=" + requestTime, type);
    }
}
