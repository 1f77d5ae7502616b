package com.qualevex.getkeepsafe.relinker.elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Dynamic32Structure extends Elf.DynamicStructure {
    /**
     * Entry number index of the dynamic section at baseOffset; an ELF32 entry is d_tag then d_val,
     * 8 bytes in all.
     */
    public Dynamic32Structure(ElfParser parser, Elf.Header header, long baseOffset, int index) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(header.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        long base = baseOffset + index * 8;
        tag = parser.readWord(buffer, base);
        val = parser.readWord(buffer, base + 4);
    }
}
