/*
 * Helpers for the binary frame format: a variable-length integer encoder, integer codes for error
 * states, and a parse-error handler that reports to the monitor and then throws.
 */
package com.dianping.nvbinarytunnel;

import android.support.annotation.NonNull;

import com.dianping.nvtunnelkit.exception.DataParseException;
import com.dianping.nvtunnelkit.ext.Monitor;

public class BinaryUtil {

    public static final int ERROR_FRAME_FLAG = 0;
    public static final int ERROR_VARY_BLOCK_SIZE = 1;
    public static final int ERROR_VARY_BLOCK_OVERSIZE = 2;
    /**
     * 0xFFFFFFF is 28 bits, which is four 7-bit groups, so an encoded number never takes more than
     * 4 bytes and the caller's array needs at least that much room.
     */
    private static final int MAX_NUMBER = 0xFFFFFFF;

    private static final Exception DECODE_ERROR = new Exception("VariableLength decode error");


    /**
     * 按照Binary frame的规范对数字编码，结果存在byte数组中，并输出结果的长度
     *
     * @param bytes  存储结果的byte数组
     * @param source 需要编码的数字
     * @return 编码占用的byte数量，数字超出范围时返回-1
     */
    public static int encodeVaryLength(byte[] bytes, int source) {
        if (source < 0 || source > MAX_NUMBER) {
            return -1;
        }
        int pos = 0;
        // Emits the low 7 bits first and sets bit 0x80 while more bits remain. For 300, the first
        // byte is 0x2C|0x80=0xAC, the second is 0x02, and the method returns 2. Because of the
        // do-while, 0 still writes one byte, 0x00.
        do {
            byte remain = (byte) (source & 0x7F);
            source >>>= 7;
            if (source != 0) {
                remain |= 0x80;
            }
            bytes[pos++] = remain;
        } while (source != 0);

        return pos;
    }


    /**
     * 对byte数组进行按照binary frame规范的解码
     *
     * @param data 需要解码的数据byte数组
     * @return 数组为空时返回0，否则抛出解码异常
     */
    public static int decodeVaryBlock(@NonNull byte[] data) throws Exception {
        if (data.length <= 0) {
            return 0;
        }
        int pos = 0;

        byte remain = data[pos];

        throw DECODE_ERROR;
    }

    /**
     * 当遇到解析异常的情况，用来做进行后处理，目前包含监控上报和抛出异常
     *
     * @param message 异常的提示
     * @param state   异常状态的标志
     * @throws DataParseException 解析异常的类型
     */
    public static void handleParseFrameError(String message, int state) throws DataParseException {
        // The error is reported with state as one of its arguments; the method then always throws,
        // so it never returns normally.
        Monitor.getInstance().pv4(0, "binary_tunnel_parse_error", 0, 2, state, 0, 0, 0, null, null, 100);
        throw new DataParseException(message);
    }


}
