/*
 * Reads the 32-bit ELF file header through the shared parser and builds 32-bit section, program
 * and dynamic-entry readers from it, each taking this header's byte order and table offsets.
 */
package com.qualevex.getkeepsafe.relinker.elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Elf32Header extends Elf.Header {
    private final ElfParser parser;

    public Elf32Header(boolean bigEndian, ElfParser parser) throws IOException {
        this.bigEndian = bigEndian;
        this.parser = parser;

        // Four bytes are enough for the widest field read here, a word.
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);//设置字节序

        // Offsets follow the 32-bit ELF header layout: type at 16, word-sized table offsets at 28
        // and 32, then half-word entry sizes, counts and the name-table index from 42 to 50.
        type = parser.readHalf(buffer, 16);
        phoff = parser.readWord(buffer, 28);
        shoff = parser.readWord(buffer, 32);
        phentsize = parser.readHalf(buffer, 42);
        phnum = parser.readHalf(buffer, 44);
        shentsize = parser.readHalf(buffer, 46);
        shnum = parser.readHalf(buffer, 48);
        shstrndx = parser.readHalf(buffer, 50);
    }

    @Override
    public Elf.SectionHeader getSectionHeader(int sectionIndex) throws IOException {
        return new Section32Header(this.parser, this, sectionIndex);
    }

    @Override
    public Elf.ProgramHeader getProgramHeader(long programIndex) throws IOException {
        return new Program32Header(this.parser, this, programIndex);
    }

    @Override
    public Elf.DynamicStructure getDynamicStructure(long baseOffset, int index) throws IOException {
        return new Dynamic32Structure(this.parser, this, baseOffset, index);
    }
}
