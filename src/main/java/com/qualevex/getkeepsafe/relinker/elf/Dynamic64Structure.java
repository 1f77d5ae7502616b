package com.qualevex.getkeepsafe.relinker.elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Dynamic64Structure extends Elf.DynamicStructure {
    /**
     * Entry number index of the dynamic section at baseOffset; an ELF64 entry is d_tag then d_val,
     * 16 bytes in all.
     */
    public Dynamic64Structure(ElfParser parser, Elf.Header header, long baseOffset, int index) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(8);
        buffer.order(header.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        long base = baseOffset + index * 16;
        tag = parser.readLong(buffer, base);
        val = parser.readLong(buffer, base + 8);
    }
}
