/*
 * Builds a request trace ID by folding a fresh random UUID into one signed 64-bit number. The
 * number is returned as a decimal string and is also printed to standard output when debug is
 * enabled.
 */
package com.sankuai.meituan.kernel.net.okhttp3;

import com.sankuai.meituan.kernel.net.base.NetAnalyseInfoSingleton;

import java.util.UUID;

public final class MTraceId {

    public static String generate() {
        long traceId = uuidToI64(UUID.randomUUID().toString());
        if (NetAnalyseInfoSingleton.enableDebug()) {
            System.out.println("generateTraceId: " + traceId);
        }
        // The value is signed, so the string may start with a minus sign.
        return String.valueOf(traceId);
    }

    /**
     * 将 UUID 字符串折叠为 64 位：前半段与后半段的十六进制值做异或。
     * 格式不合法时返回 0。
     */
    private static long uuidToI64(String id) {
        int length = id.length();
        if (36 != length) {
            return 0L;
        }
        long hi = 0l;
        long lo = 0l;
        int cur = 0;
        for (int i = 0; i < length; ++i) {
            cur = id.charAt(i);
            if (i == 8 || i == 13 || i == 18 || i == 23) {
                if (cur != '-') {
                    return 0L;
                }
            } else {
                long b = 0L;
                if (cur >= 'A' && cur <= 'F') {
                    b = cur - 'A' + 10;
                } else if (cur >= 'a' && cur <= 'f') {
                    b = cur - 'a' + 10;
                } else if (cur >= '0' && cur <= '9') {
                    b = cur - '0';
                } else {
                    return 0L;
                }
                // Positions 0 to 17 hold the first 16 hex digits and the rest hold the other 16,
                // so each half fills exactly 64 bits; for example, a UUID that is all zeros except
                // a final 1 gives hi 0, lo 1 and result 1.
                if (i < 18) {
                    hi = (hi << 4) + b;
                } else {
                    lo = (lo << 4) + b;
                }
            }
        }
        return hi ^ lo;
    }
}
