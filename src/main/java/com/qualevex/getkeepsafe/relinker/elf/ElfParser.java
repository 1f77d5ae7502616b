/*
 * Opens an ELF file and reads fields at absolute offsets with positioned channel reads that leave
 * the channel position untouched, so reads may come in any order. Callers pass a buffer of at
 * least the field size with its byte order already set, and close the parser when done.
 */
package com.qualevex.getkeepsafe.relinker.elf;

import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Reads fixed-size fields of an ELF file at absolute offsets, in the byte order set on the
 * buffer passed in.
 */
public class ElfParser implements Closeable {
    private final FileInputStream inputStream;
    private final FileChannel channel;

    public ElfParser(File file) throws IOException {
        inputStream = new FileInputStream(file);
        channel = inputStream.getChannel();
    }

    /** Unsigned 16-bit half word. */
    protected int readHalf(ByteBuffer buffer, long offset) throws IOException {
        read(buffer, offset, 2);
        // The mask keeps the value unsigned: a stored 0xFFFF reads as 65535, not -1.
        return buffer.getShort() & 0xFFFF;
    }

    /** Unsigned 32-bit word. */
    protected long readWord(ByteBuffer buffer, long offset) throws IOException {
        read(buffer, offset, 4);
        return buffer.getInt() & 0xFFFFFFFFL;
    }

    protected long readLong(ByteBuffer buffer, long offset) throws IOException {
        read(buffer, offset, 8);
        // There is no mask here, so a 64-bit value with the top bit set comes back negative.
        return buffer.getLong();
    }

    private void read(ByteBuffer buffer, long offset, int length) throws IOException {
        buffer.position(0);
        buffer.limit(length);
        long at = offset;
        // A positioned read can return fewer bytes than asked, so this loops until the field is
        // full; reaching end of file first throws EOFException.
        while (buffer.remaining() > 0) {
            int n = channel.read(buffer, at);
            if (n == -1) {
                throw new EOFException();
            }
            at += n;
        }
        buffer.position(0);
    }

    @Override
    public void close() throws IOException {
        inputStream.close();
    }
}
