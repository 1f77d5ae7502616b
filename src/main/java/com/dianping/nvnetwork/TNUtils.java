/*
 * Static helpers for the tunnel code. They pick an ack hold time by network type and wrap the
 * toolkit's timestamp, hash and AB helpers. They also provide a 7-bit variable-length integer
 * codec, hex formatting, a report-then-throw helper for frame parse errors, and an IPv6 check for
 * socket addresses.
 */
package com.dianping.nvnetwork;

import android.support.annotation.NonNull;

import com.dianping.nvnetwork.tnold.TNBaseConnection;
import com.dianping.nvtunnelkit.conn.ConnectionConfig;
import com.dianping.nvtunnelkit.exception.DataParseException;
import com.dianping.nvtunnelkit.ext.Monitor;
import com.dianping.nvtunnelkit.utils.NetworkUtils;
import com.dianping.nvtunnelkit.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.net.Inet6Address;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;

public final class TNUtils {
    private TNUtils() {

    }

    /**
     * Limits for the codec: four 7-bit groups at most, so encodable values run from 0 to 2^28 - 1.
     */
    private static final int MAX_MULTIPLIER = 268435456; // 128 * 128 * 128 * 128;
    private static final int MAX_NUMBER = 268435455; // 256 * 1024 * 1024 - 1;

    public static long getConnectionAckTimeHold(TNBaseConnection conn) {
        ConnectionConfig config = conn.getConnectionConfig();
        long timeHold;
        // Types 2 and 3 select the 2G and 3G hold times. Any other value, including an unknown
        // type, uses the "other" timeout.
        switch (NetworkUtils.getNetworkType()) {
            case 2: // 2G
                timeHold = config.getTimeoutHttpHold2G();
                break;
            case 3: // 3G
                timeHold = config.getTimeoutHttpHold3G();
                break;
            default:
                timeHold = config.getTimeoutHttpHoldOther();
                break;
        }
        return timeHold;
    }

    /**
     * 当前时间戳
     *
     * @return 毫秒数
     */
    public static long timestamp() {
        return Utils.timestamp();
    }

    /**
     * 对某个地址进行hash
     */
    public static int ipHash(String address) {
        return Utils.ipHash(address);
    }

    /**
     * 组装实验的id
     * @param menu 实验分类
     * @param id   实验方案
     */
    public static String assembleABInfo(String menu, String id) {
        return Utils.assembleABInfo(menu, id);
    }

    public static final byte[] EMPTY_BYTE_ARRAY = new byte[0];
    public static final ByteBuffer EMPTY_BYTE_BUFFER = ByteBuffer.allocate(0);
    private static final ByteArrayOutputStream ENCODE_VAR_LEN_BAOS = new ByteArrayOutputStream();

    /**
     * 对四字节的整形数进行变长编码（不包含前缀）
     * note, ENCODE_VAR_LEN_BAOS must be used in one thread!
     */
    public static byte[] encodeVariableLen(int number) {
        // Negative input or input above 268435455 returns the shared empty array instead of
        // throwing.
        if (number >= 0 && number <= MAX_NUMBER) {
            int temp;
            byte encodeByte;
            // Emits 7 bits per byte, lowest group first, and sets the high bit on every byte
            // except the last. For example, 300 gives 300 % 128 = 44 with 2 left, so the bytes are
            // 0xAC (44 | 0x80) then 0x02. Zero encodes as the single byte 0x00.
            do {
                temp = number % 128;
                number = number >>> 7;

                if (number == 0) {
                    encodeByte = (byte) temp;
                } else {
                    encodeByte = (byte) (temp | 0x80);
                }
                ENCODE_VAR_LEN_BAOS.write(encodeByte);
            } while (number != 0);

            byte[] encodeBytes = ENCODE_VAR_LEN_BAOS.toByteArray();
            // Resetting the shared stream ensures the next call starts empty rather than appending
            // to these bytes.
            ENCODE_VAR_LEN_BAOS.reset();
            return encodeBytes;
        }
        return EMPTY_BYTE_ARRAY;
    }

    /**
     * 将变长字段转换成int 基于整个字段不包含前缀长度
     *
     * @param multiBytes 字节数组
     * @return 返回变长字段所标示的值
     * @throws Exception If the value is of illegal
     */
    public static int decodeVariableLen(@NonNull byte[] multiBytes) throws Exception {
        int len = 0;
        byte temp;
        int multiplier = 1;
        // Adds each byte's low 7 bits as the next higher group and reads the whole array without
        // looking at the continuation bit. For example, 0xAC then 0x02 gives 44 + 2 * 128 = 300.
        for (int i = 0; i < multiBytes.length; i++) {
            temp = multiBytes[i];
            len += (temp & 0x7f) * multiplier;
            multiplier *= 128;
            if (multiplier > MAX_MULTIPLIER) {
                throw new Exception();
            }
        }
        return len;
    }

    public static String bytesToHex(byte[] bytes) {
        final char[] hexArray = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        // Writes two uppercase hex digits per byte, high nibble first. For example, {0x0A, 0xFF}
        // gives "0AFF".
        char[] hexChars = new char[bytes.length * 2];
        int v;
        for (int j = 0; j < bytes.length; j++) {
            v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    public static final int PARSE_FRAME_TYPE_ERROR = 0;
    public static final int PARSE_DATA_FLAG_ERROR = 1;
    public static final int PARSE_VARY_BLOCK_OVERSIZE_ERROR = 2;

    /**
     * Always throws. It first reports a tn_parse_frame_error event carrying the given code to
     * Monitor, then raises DataParseException with the message.
     */
    public static void handleParseFrameError(String error, int errorCode) throws DataParseException {
        Monitor.getInstance().pv4(
                0, "tn_parse_frame_error", 0, 2, errorCode, 0, 0, 0, null, null, 100
        );
        throw new DataParseException(error);
    }

    /**
     * Returns false for anything that is not an InetSocketAddress, and for an unresolved one whose
     * getAddress() is null.
     */
    public static boolean checkIPV6Address(SocketAddress address) {
        if (address instanceof InetSocketAddress) {
            return (((InetSocketAddress) address).getAddress() instanceof Inet6Address);
        }
        return false;
    }
}
