// Stand-in for the channel reader com.meituan.android.walle.WalleChannelReader (not served): reads
// the "channel" value of the JSON that a channel tool writes into the APK signing block under id
// 0x71777777. null when the installed APK carries none.
package com.meituan.android.walle;

import android.content.Context;

import org.json.JSONObject;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class WalleChannelReader {
    private static final int CHANNEL_BLOCK_ID = 0x71777777;

    public static String getChannel(Context context) {
        try (RandomAccessFile apk = new RandomAccessFile(context.getApplicationInfo().sourceDir, "r")) {
            // End of central directory record, searched backwards over a possible zip comment.
            long eocd = apk.length() - 22;
            long first = Math.max(0, eocd - 0xffff);
            while (eocd >= first && readInt(apk, eocd) != 0x06054b50) {
                eocd--;
            }
            if (eocd < first) {
                return null;
            }
            long centralDir = readInt(apk, eocd + 16) & 0xffffffffL;
            byte[] magic = new byte[16];
            apk.seek(centralDir - 16);
            apk.readFully(magic);
            if (!"APK Sig Block 42".equals(new String(magic, StandardCharsets.US_ASCII))) {
                return null;
            }
            apk.seek(centralDir - 24);
            long size = Long.reverseBytes(apk.readLong());
            byte[] block = new byte[(int) (size - 24)];
            apk.seek(centralDir - size);
            apk.readFully(block);
            ByteBuffer pairs = ByteBuffer.wrap(block).order(ByteOrder.LITTLE_ENDIAN);
            while (pairs.remaining() >= 12) {
                int length = (int) pairs.getLong();
                int id = pairs.getInt();
                byte[] value = new byte[length - 4];
                pairs.get(value);
                if (id == CHANNEL_BLOCK_ID) {
                    return new JSONObject(new String(value, StandardCharsets.UTF_8)).optString("channel", null);
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    private static int readInt(RandomAccessFile file, long position) throws java.io.IOException {
        file.seek(position);
        return Integer.reverseBytes(file.readInt());
    }
}
