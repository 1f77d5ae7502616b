/*
 * Static helpers with no shared state: device model and local IPv4 lookup, colour and IPv4 text
 * parsing, stack-trace capture, a coloured span builder and a clock-style duration formatter.
 */
package com.dianping.horaitv.utils;

import android.content.Context;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.dianping.util.AppUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

public class CommonUtils {

    public static String getDeviceName() {
        return Build.MODEL;
    }

    /**
     * The first IPv4 address of an interface that is up and not loopback, or null.
     */
    public static String getLocalIp(Context context) {
        try {
            // Interfaces are checked in the order the platform lists them, and the first match
            // wins. Any exception, including one from a null enumeration, is printed and gives
            // null.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Parses "#RRGGBB", "#AARRGGBB", "0xAARRGGBB" or the same digits without a prefix. Six digits
     * are opaque.
     */
    public static int HextoColor(String color) {
        String hex = color.trim();
        if (hex.startsWith("#")) {
            hex = hex.substring(1);
        } else if (hex.startsWith("0x") || hex.startsWith("0X")) {
            hex = hex.substring(2);
        }
        // Parsed as a long, not an int, so eight hex digits with a high alpha still fit; text that
        // is not hex throws NumberFormatException.
        long value = Long.parseLong(hex, 16);
        // Example: "#FF6633" leaves "FF6633", which has six digits, so alpha FF is ORed in to give
        // 0xFFFF6633. "0x80FF0000" keeps its own alpha and casts to the negative int 0x80FF0000.
        if (hex.length() <= 6) {
            value |= 0xFF000000L;
        }
        return (int) value;
    }

    public static boolean isboolIp(String ip) {
        if (TextUtils.isEmpty(ip)) {
            return false;
        }
        String part = "(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)";
        return ip.matches(part + "(\\." + part + "){3}");
    }

    public static String getStackTrace(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    public static boolean isMainProcess(Context context) {
        return AppUtils.isMainProcess(context);
    }

    /**
     * prefix + highlight + suffix, with highlight drawn in color. A null highlight counts as "".
     */
    public static Spannable getHighLightText(String prefix, String highlight, String suffix, int color) {
        SpannableStringBuilder builder = new SpannableStringBuilder(prefix == null ? "" : prefix);
        int start = builder.length();
        builder.append(highlight == null ? "" : highlight);
        // EXCLUSIVE_EXCLUSIVE keeps the suffix appended afterwards outside the span. For example,
        // prefix "No. " and highlight "A12" colour only the range 4 to 7.
        builder.setSpan(new ForegroundColorSpan(color), start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(suffix == null ? "" : suffix);
        return builder;
    }

    /**
     * Milliseconds as "mm:ss", or "h:mm:ss" from one hour on.
     */
    public static String stringForTime(long timeMs) {
        long totalSeconds = timeMs / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        // Example: 3725000 ms is 3725 s, so hours is 1, minutes 2 and seconds 5, giving "1:02:05";
        // 65000 ms gives "01:05".
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
