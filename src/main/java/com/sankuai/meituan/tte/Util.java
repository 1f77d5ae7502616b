/*
 * Static helpers for the package. They cover Base64 and upper-case hex conversion of byte arrays,
 * a size bucket for lengths, XOR masking and concatenation of bytes, draining and quietly closing
 * streams, a main-thread check, per-process storage, and app and union identifiers read through
 * NVLinker. The methods keep no state between calls, and each codec returns null for null input.
 */
package com.sankuai.meituan.tte;

import android.content.Context;
import android.os.Looper;
import android.util.Base64;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.sankuai.common.utils.ProcessUtils;

import dianping.com.nvlinker.NVLinker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

class Util {

    private static final char[] HEX_DIGITS_UPPER = new char[]{'0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
    private static final byte[] MASK = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    public static String base64Encode(byte[] in) {
        if (in == null) {
            return null;
        }
        // NO_WRAP means the output has no line breaks. Decoding uses the same flag.
        return Base64.encodeToString(in, Base64.NO_WRAP);
    }

    public static byte[] base64Decode(String in) {
        if (in == null) {
            return null;
        }
        return Base64.decode(in, Base64.NO_WRAP);
    }

    public static String hexStringEncode(byte[] in) {
        if (in == null) {
            return null;
        }
        char[] out = new char[2 * in.length];
        int i = 0;
        for (byte anIn : in) {
            // Masking with 0xF0 before the unsigned shift drops sign extension, so byte -1 gives
            // index 15 and then 15 again, producing "FF".
            out[i++] = HEX_DIGITS_UPPER[(0xF0 & anIn) >>> 4];
            out[i++] = HEX_DIGITS_UPPER[0x0F & anIn];
        }
        return new String(out);
    }

    // Log2 bucket of the length in KiB; anything below 2 KiB falls into bucket 0.
    public static String formatLengthRange(int count) {
        if (count <= 0) {
            return "0";
        }
        // Example: 5000 shifted right by 10 is 4, which gives bucket "2". 1500 becomes 1 and 500
        // becomes 0, and both give "0".
        return "" + logBaseTwoMinusTen(count >>> 10);
    }

    /**
     * Counts right shifts until the value reaches zero, minus one. That is floor(log2) for
     * positive input, and 0 for input 0.
     */
    private static int logBaseTwoMinusTen(int count) {
        int i = -1;
        do {
            i++;
            count >>>= 1;
        } while (count != 0);
        return i;
    }

    public static byte[] hexStringDecode(String hexString) {
        if (hexString == null) {
            return null;
        }
        char[] in = hexString.toCharArray();
        int alength = in.length;
        if ((alength & 1) != 0) {
            throw new IllegalArgumentException("Odd number of characters.");
        }
        byte[] out = new byte[alength >> 1];
        int i = 0;
        int j = 0;
        while (j < alength) {
            // Each pair of characters forms one byte, high digit first. For example, "A5" becomes
            // 0xA5.
            int f = Character.digit(in[j], 16) << 4;
            j++;
            f = f | Character.digit(in[j], 16);
            j++;
            out[i] = (byte) (f & 0xFF);
            i++;
        }
        return out;
    }

    public static byte[] mask(byte[] src) {
        int maskLen = MASK.length;
        byte[] des = new byte[src.length];
        for (int i = 0; i < src.length; i++) {
            // The key index wraps with i % MASK.length, so sources longer than the key reuse it
            // from the start. The output matches the source length.
            des[i] = (byte) (MASK[i % maskLen] ^ src[i]);
        }
        return des;
    }

    public static byte[] concat(byte[]... bytes) {
        int length = 0;
        for (byte[] ba : bytes) {
            length += ba.length;
        }
        // The buffer is sized to the exact total, so array() returns the filled backing array with
        // no spare bytes. A null element throws when its length is read.
        ByteBuffer buffer = ByteBuffer.allocate(length);
        for (byte[] ba : bytes) {
            buffer.put(ba);
        }
        return buffer.array();
    }

    public static void closeQuietly(AutoCloseable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception e) {
        }
    }

    public static byte[] toByteArray(InputStream in) throws IOException {
        byte[] bytes;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            bytes = out.toByteArray();
        } finally {
            // The stream is closed even when reading throws, so the caller hands ownership of it
            // to this method.
            in.close();
        }
        return bytes;
    }

    public static boolean isCurrentMainThread() {
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    public static CIPStorageCenter localStorage(Context context, String category) {
        // The storage name joins the category with the current process name, so each process gets
        // its own storage.
        return CIPStorageCenter.instance(context, "bfe_tte_" + category + "_" + ProcessUtils.getCurrentProcessName(context));
    }

    public static int appId() {
        return NVLinker.getAppID();
    }

    public static String uuid() {
        String uuid = "";
        try {
            if (NVLinker.isLinkerInit()) {
                uuid = NVLinker.getUnionID();
            }
        } catch (Throwable e) {
        }
        // Keeps the initial value when the linker is not initialized or the lookup throws.
        return uuid;
    }
}
