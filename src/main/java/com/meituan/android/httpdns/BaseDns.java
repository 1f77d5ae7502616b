package com.meituan.android.httpdns;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Turns an IP literal of a DNS answer into an InetAddress carrying the host name.
 */
class BaseDns {
    /**
     * Null when ip is no literal of the given family; no lookup is made.
     */
    static InetAddress toInetAddress(String host, String ip, boolean isIpv4) {
        if (TextUtils.isEmpty(ip) || (isIpv4 ? ip.indexOf(':') >= 0 : ip.indexOf(':') < 0)) {
            return null;
        }
        if (isIpv4 && !ip.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
            return null;
        }
        try {
            return InetAddress.getByAddress(host, InetAddress.getByName(ip).getAddress());
        } catch (UnknownHostException e) {
            return null;
        }
    }
}
