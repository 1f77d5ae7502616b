/*
 * Reads one 32-bit ELF program header entry: its type, file offset, virtual address and memory
 * size.
 */
package com.qualevex.getkeepsafe.relinker.elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Program32Header extends Elf.ProgramHeader {
    public Program32Header(ElfParser parser, Elf.Header elfHeader, long programIndex) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(elfHeader.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

        // Start of the entry; for example phoff 52, phentsize 32 and index 2 give 52 + 64 = 116.
        long base = elfHeader.phoff + programIndex * elfHeader.phentsize;

        type = parser.readWord(buffer, base);
        offset = parser.readWord(buffer, base + 4);
        vaddr = parser.readWord(buffer, base + 8);
        // Offset 20 skips the physical address and file size words.
        memsz = parser.readWord(buffer, base + 20);
    }
}
