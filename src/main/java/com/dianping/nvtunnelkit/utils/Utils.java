/*
 * Collects unrelated stateless helpers for timing, socket-address handling, string hashing and
 * building a small JSON payload; none of them share state.
 */
package com.dianping.nvtunnelkit.utils;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class Utils {

  private Utils() {
  }

  /**
   * Monotonic milliseconds from nanoTime, usable only for measuring intervals, not as wall-clock
   * time.
   */
  public static long timestamp() {
    return System.nanoTime() / 1000000;
  }

  /**
   * One-based terms: 1 and 2 give 1, 5 gives 5, and zero or negative counts give 0.
   */
  public static int fibonacciSequence(int count) {
    if (count <= 0) {
      return 0;
    } else if (count == 1) {
      return 1;
    } else if (count == 2) {
      return 1;
    } else {
      return fibonacciSequence(count - 1) + fibonacciSequence(count - 2);
    }
  }

  /**
   * Returns "" for non-Inet addresses and for unresolved ones whose getAddress is null.
   */
  public static String getAddressIp(SocketAddress socketAddress) {
    if (socketAddress instanceof InetSocketAddress) {
      InetAddress inetAddress = ((InetSocketAddress) socketAddress).getAddress();
      return inetAddress != null ? inetAddress.getHostAddress() : "";
    }
    return "";
  }

  /**
   * Polynomial hash with base 131 that wraps in long; the mask keeps the low 31 bits so the result
   * is non-negative. Example: "ab" gives 131*97+98 = 12805. Empty input returns 1000.
   */
  public static int ipHash(String ip) {
    int needObfHash = 1000;
    if (StringUtils.isEmpty(ip)) {
      return needObfHash;
    }

    long h = 0L;
    for (int i = 0; i < ip.length(); i++) {
      h = 131 * h + ip.charAt(i);
    }

    h &= 0x7FFFFFFFL;
    return (int) h;
  }

  /**
   * abId only decides whether output is produced and is not included in it. The LinkedHashMap
   * keeps key order, giving {"f":"ab","d":data}.
   */
  public static String assembleABInfo(String abId, String data) {
    if (StringUtils.isEmpty(abId)) {
      return "";
    }

    Map<Object, Object> jsonMap = new LinkedHashMap<>();
    jsonMap.put("f", "ab");
    jsonMap.put("d", data);
    return new JSONObject(jsonMap).toString();
  }
}
