/*
 * Declares the ELF header, program header, section header and dynamic entry as mutable sets of
 * fields that width-specific subclasses fill from the file. Header declares readers for the other
 * structures by index, so a caller starts from a header and asks it for the rest.
 */
package com.qualevex.getkeepsafe.relinker.elf;

import java.io.IOException;

/**
 * The parts of an ELF file that the header readers fill in.
 */
public interface Elf {
    abstract class Header {
        /**
         * Chooses the byte order that every reader sets on its buffer before reading fields.
         */
        public boolean bigEndian;
        public int type;
        public long phoff;
        public long shoff;
        public int phentsize;
        public int phnum;
        public int shentsize;
        public int shnum;
        public int shstrndx;

        public abstract SectionHeader getSectionHeader(int sectionIndex) throws IOException;

        public abstract ProgramHeader getProgramHeader(long programIndex) throws IOException;

        public abstract DynamicStructure getDynamicStructure(long baseOffset, int index) throws IOException;
    }

    abstract class ProgramHeader {
        public long type;
        public long offset;
        public long vaddr;
        public long memsz;
    }

    abstract class SectionHeader {
        /** sh_info */
        public long info;
    }

    abstract class DynamicStructure {
        /** d_tag */
        public long tag;
        /** d_val */
        public long val;
    }
}
