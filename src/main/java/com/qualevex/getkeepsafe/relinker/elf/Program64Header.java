/*
 * Reads one 64-bit ELF program header entry: its type, file offset, virtual address and memory
 * size.
 */
package com.qualevex.getkeepsafe.relinker.elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Program64Header extends Elf.ProgramHeader {
    public Program64Header(ElfParser parser, Elf.Header elfHeader, long programIndex) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(8);
        buffer.order(elfHeader.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

        long base = elfHeader.phoff + programIndex * elfHeader.phentsize;

        // Type stays a 4-byte word, the flags word at 4 pads the offset out to 8, and memsz at 40
        // skips the physical address and file size.
        type = parser.readWord(buffer, base);
        offset = parser.readLong(buffer, base + 8);
        vaddr = parser.readLong(buffer, base + 16);
        memsz = parser.readLong(buffer, base + 40);
    }
}
