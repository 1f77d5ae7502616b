/*
 * Reads the 64-bit ELF file header through the shared parser and builds 64-bit section, program
 * and dynamic-entry readers, each taking this header's byte order and table offsets.
 */
package com.qualevex.getkeepsafe.relinker.elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Elf64Header extends Elf.Header {
    private final ElfParser parser;

    public Elf64Header(boolean bigEndian, ElfParser parser) throws IOException {
        this.bigEndian = bigEndian;
        this.parser = parser;

        // Eight bytes because the program and section table offsets are 8-byte fields in 64-bit
        // ELF.
        ByteBuffer buffer = ByteBuffer.allocate(8);
        buffer.order(bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

        type = parser.readHalf(buffer, 16);
        // The entry point, phoff and shoff each grow by 4 bytes over the 32-bit layout, so phoff
        // moves from 28 to 32, shoff from 32 to 40, and the half-word fields from 42–50 to 54–62.
        phoff = parser.readLong(buffer, 32);
        shoff = parser.readLong(buffer, 40);
        phentsize = parser.readHalf(buffer, 54);
        phnum = parser.readHalf(buffer, 56);
        shentsize = parser.readHalf(buffer, 58);
        shnum = parser.readHalf(buffer, 60);
        shstrndx = parser.readHalf(buffer, 62);
    }

    @Override
    public Elf.SectionHeader getSectionHeader(int sectionIndex) throws IOException {
        return new Section64Header(this.parser, this, sectionIndex);
    }

    @Override
    public Elf.ProgramHeader getProgramHeader(long programIndex) throws IOException {
        return new Program64Header(this.parser, this, programIndex);
    }

    @Override
    public Elf.DynamicStructure getDynamicStructure(long baseOffset, int index) throws IOException {
        return new Dynamic64Structure(this.parser, this, baseOffset, index);
    }
}
