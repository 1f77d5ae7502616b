/*
 * Static helpers for the push code: a process-wide request id counter, big-endian conversions
 * between byte arrays and long, int and char, and a 16-bit string hash. It also holds logging
 * helpers that always write to Logan; the logcat variants also send a monitor record when a
 * monitor service is set.
 */
package com.dianping.sharkpush;

import com.dianping.networklog.Logan;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

class PushUtils {

    /**
     * Starts at a random int seeded from System.nanoTime rather than at zero; getAndIncrement
     * wraps from Integer.MAX_VALUE to Integer.MIN_VALUE, so ids may be negative.
     */
    private static final AtomicInteger reqId = new AtomicInteger(new Random(System.nanoTime()).nextInt());

    public static int generateRequestId() {
        return reqId.getAndIncrement();
    }

    /**
     * Reads b[0..7] as a big-endian long, most significant byte first, so b needs at least 8 bytes
     * or indexing throws. The & 0xff stops sign extension: byte 0xFF adds 255, not -1.
     */
    public static long bytes2long(byte[] b) {
        long temp = 0;
        long res = 0;
        for (int i = 0; i < 8; i++) {
            res <<= 8;
            temp = b[i] & 0xff;
            res |= temp;
        }
        return res;
    }

    /**
     * Big-endian int from b[0..3]; for example {0,0,1,2} gives 1 << 8 | 2 = 258.
     */
    public static int bytes2int(byte[] b) {
        return b[3] & 0xFF | ((b[2] & 0xFF) << 8) | ((b[1] & 0xFF) << 16) | ((b[0] & 0xFF) << 24);
    }

    /**
     * Inverse of bytes2long: fills from index 7 down, so byteNum[0] holds the highest byte; for
     * example 258 gives {0,0,0,0,0,0,1,2}.
     */
    public static byte[] long2bytes(long num) {
        byte[] byteNum = new byte[8];

        for (int i = 7; i >= 0; i--) {
            byteNum[i] = (byte) (num & 0xff);
            num >>= 8;
        }

        return byteNum;
    }

    /**
     * Big-endian 16-bit char from b[0] and b[1], so b needs at least two bytes.
     */
    public static char bytes2char(byte[] b) {
        return (char) ((b[0] & 0xFF) << 8 | b[1] & 0xFF);
    }


    /**
     * Folds the 32-bit hashCode into 16 bits by XOR-ing its two halves, so the result is always in
     * 0..65535. For example "a" hashes to 97, giving 0 ^ 97 = 97. A null str throws.
     */
    public static int hash16(String str) {
        int h = str.hashCode();
        int upper16 = h >>> 16;
        int lower16 = h & 0xFFFF;
        return upper16 ^ lower16;
    }


    /**
     * Sends key, state and time to the monitor service only when one is set, but always writes the
     * log line.
     */
    public static void logcat(String key, int state, int time) {
        if (NVGlobal.monitorService() != null) {
            NVGlobal.monitorService().pv3(0, key, 0, 2, state, 0, 0, time, null, 1);
        }
        Logan.w("SharkPushService-->" + key + " code:" + state + " responseTime:" + time, 11);
    }

    /**
     * Same as the other logcat, with ext carried in both the monitor record and the log line.
     */
    public static void logcat(String key, int state, String ext, int time) {
        if (NVGlobal.monitorService() != null) {
            NVGlobal.monitorService().pv4(0, key, 0, 2, state, 0, 0, time, null, ext, 1);
        }
        Logan.w("SharkPushService-->" + key + " code:" + state + " extra:" + ext + " responseTime:" + time, 11);
    }

    /**
     * The debug print happens only when SharkPush.DEBUG is set; the Logan record is written either
     * way.
     */
    public static void log(String tag, String msg) {
        if (SharkPush.DEBUG) {
            Log.d(tag + ":" + msg);
        }
        Logan.w(tag + ":" + msg, 11);
    }


    // Packs up to the first six characters of a cmd into 5-bit codes.

    private static final Map<Character, Integer> index = new HashMap<Character, Integer>();

    static {
        for (int i = 0; i < 26; i++) {
            char c = (char) ('a' + i);
            index.put(c, i);
            c = (char) ('A' + i);
            index.put(c, i);
        }
        index.put('.', 26);
        index.put('_', 27);
        index.put('/', 28);
        index.put('-', 29);
    }

    private static int getBizCode(String cmd) {
        int bizCode = 0;
        for (int i = 0; i < Math.min(cmd.length(), 6); ++i) {
            char c = cmd.charAt(i);
            int offset;
            if (index.containsKey(c)) {
                offset = index.get(c);
            } else {
                offset = 31;
            }
            bizCode = bizCode | offset << (5 - i) * 5;
        }
        return bizCode;
    }
}
