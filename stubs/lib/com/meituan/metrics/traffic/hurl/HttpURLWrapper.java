// Stand-in for the traffic-metrics hook (com.meituan.metrics.traffic.hurl.HttpURLWrapper): no
// traffic is counted here, so the connection is used as it is.
package com.meituan.metrics.traffic.hurl;

import java.net.URLConnection;

public class HttpURLWrapper {
    public static URLConnection wrapURLConnection(URLConnection connection) {
        return connection;
    }
}
