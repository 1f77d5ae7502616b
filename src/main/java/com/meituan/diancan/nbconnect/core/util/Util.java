/*
 * Network helpers that find the device's IPv4 address and check that a string is a dotted IPv4
 * address.
 */
package com.meituan.diancan.nbconnect.core.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.regex.Pattern;

public class Util {
    /**
     * Each octet accepts 0 to 255 without leading zeros, so an octet of 256 or 01 fails.
     */
    private static final Pattern IP = Pattern.compile(
            "((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");

    /**
     * 本机第一个非回环的 IPv4 地址, 没有网络时为 ""
     */
    public static String getIPAddress() {
        try {
            // Interfaces are tried in enumeration order and the first matching address wins; a
            // null enumeration or a SocketException falls into the catch and gives "".
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    public static boolean checkIsIp(String ip) {
        // matches requires the whole string to be an address, so surrounding spaces or a port
        // suffix fail.
        return ip != null && IP.matcher(ip).matches();
    }
}
