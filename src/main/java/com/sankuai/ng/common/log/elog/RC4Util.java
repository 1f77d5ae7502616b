/*
 * Packs log text into length-prefixed RC4 records and turns a file of such records back into plain
 * text. encodeLog builds one record per line that ELogImpl writes, and decodeFile reads the
 * records back in order.
 */
package com.sankuai.ng.common.log.elog;

import com.sankuai.ng.common.cipher.rc4.RC4;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class RC4Util {

    /**
     * Returns a 4-byte big-endian ciphertext length followed by the ciphertext, flipped to
     * position 0 for a channel write. For example, 10 ciphertext bytes give a 14-byte buffer.
     */
    public static ByteBuffer encodeLog(String s, String key) {
        ByteBuffer bb = null;
        int leng = s.length();

        checkByteBuffer(bb, 4 + leng);

        byte[] ret = RC4.encry_RC4_byte(s, key);
        leng = ret.length;

        bb = ByteBuffer.allocate(4 + leng);

        bb.putInt(leng);
        bb.put(ret);
        ((Buffer) bb).flip();

        return bb;
    }

    public static void checkByteBuffer(ByteBuffer bb, int i) {
        if (bb == null) {
            ByteBuffer.allocate(i);
        } else if (bb.capacity() < i) {
            ByteBuffer.allocate(i);
        }
    }

    /**
     * Reads the whole file into one buffer, so the file must fit in an int length. Each pass reads
     * a length and then that many bytes, decrypts them, and writes the text to file2 in the
     * platform default charset until no bytes remain.
     */
    public static void decodeFile(File file, File file2, String key) throws IOException {
        FileInputStream inFile;
        FileWriter outFile;
        FileChannel fcin;
        BufferedWriter br;
        ByteBuffer bb;

        inFile = new FileInputStream(file);
        try {
            fcin = inFile.getChannel();
            outFile = new FileWriter(file2);
            br = new BufferedWriter(outFile);
            try {
                bb = ByteBuffer.allocate((int) file.length());

                fcin.read(bb);
                ((Buffer) bb).position(0);

                byte[] buf2 = null;
                while (bb.remaining() > 0) {
                    int l = bb.getInt();
                    buf2 = new byte[l];
                    bb.get(buf2);

                    byte[] ret = RC4.decry_RC4(buf2, key, true);
                    String r = new String(ret);
                    br.write(r);
                }

                br.flush();
            } finally {
                br.close();
            }
        } finally {
            inFile.close();
        }
    }
}
