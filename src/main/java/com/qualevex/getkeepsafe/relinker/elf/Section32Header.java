/*
 * Reads only sh_info of the ELF32 section header at the given index, finding it from the header's
 * table offset and entry size.
 */
package com.qualevex.getkeepsafe.relinker.elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Section32Header extends Elf.SectionHeader {
    public Section32Header(ElfParser parser, Elf.Header header, int index) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(header.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        // sh_info sits at 28 in an ELF32 section header entry.
        info = parser.readWord(buffer, header.shoff + index * header.shentsize + 28);
    }
}
