/*
 * Reads a dio archive lazily and caches what it parses. readHeader checks the magic and version
 * and decodes the index size and file count; readEntries calls it, reads the index once and
 * computes each file's absolute offset; getInputStream opens a fresh file handle on each call and
 * exposes one entry's bytes through DioReadOnlyFileChannel. Both read methods are synchronized, so
 * concurrent callers share one parse, and isDioFile turns them into a yes-or-no answer.
 */
package com.meituan.dio;

import com.meituan.dio.utils.ConversionUtil;
import com.meituan.dio.utils.XorUtil;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.Channels;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a dio file as DioWriter writes it: the magic int, then the version (1), the index length
 * and the file count (each xor'ed with the magic code), the index (flag, size, path length, path
 * per file), then each file's data after one 0xAB byte. Ints are little-endian.
 */
public class DioReader {
    private static final boolean USE_BIG_ENDIAN = false;
    private static final int MAGIC_1 = 0x9f2d821e;
    private static final int VERSION = 1;
    private static final int MAGIC_CODE = 0xe128d2f9;
    private static final int HEADER_SIZE = 16;

    private final File mFile;
    /**
     * Filled on the first successful read and reused afterwards; a failed read leaves them null,
     * so the next call tries again.
     */
    private DioFileHeader mHeader;
    private List<DioEntry> mEntries;

    public DioReader(File file) {
        if (file == null) {
            throw new NullPointerException("file 参数不能为空");
        }
        mFile = file;
    }

    /**
     * True when the reader's file starts with the dio magic; with checkEntries, also when every
     * indexed file lies within the file.
     */
    public static boolean isDioFile(DioReader reader, boolean checkEntries) {
        if (reader == null) {
            return false;
        }
        try {
            reader.readHeader();
            if (checkEntries) {
                for (DioEntry entry : reader.readEntries()) {
                    // The sum is taken as a long so a large address plus size cannot overflow int;
                    // an entry at address 57 with size 10 needs a file of at least 67 bytes.
                    if ((long) entry.getAddress() + entry.getSize() > reader.mFile.length()) {
                        return false;
                    }
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public synchronized DioFileHeader readHeader() throws IOException {
        if (mHeader == null) {
            try (DataInputStream in = new DataInputStream(new FileInputStream(mFile))) {
                byte[] head = new byte[HEADER_SIZE];
                // readFully throws EOFException, an IOException, when the file has fewer than 16
                // bytes.
                in.readFully(head);
                if (readInt(head, 0) != MAGIC_1) {
                    throw new IOException("不是dio文件: " + mFile);
                }
                // The version, index size and count are stored xor'ed with MAGIC_CODE, so xor'ing
                // again restores them.
                int version = readInt(head, 4) ^ MAGIC_CODE;
                if (version != VERSION) {
                    throw new IOException("不支持的dio版本 " + version + ": " + mFile);
                }
                int indexSize = readInt(head, 8) ^ MAGIC_CODE;
                int fileCount = readInt(head, 12) ^ MAGIC_CODE;
                // Negative values here mean a damaged header; they would otherwise become negative
                // array sizes in readEntries.
                if (indexSize < 0 || fileCount < 0) {
                    throw new IOException("dio文件头损坏: " + mFile);
                }
                mHeader = new DioFileHeader(version, indexSize, fileCount);
            }
        }
        return mHeader;
    }

    public synchronized List<DioEntry> readEntries() throws IOException {
        if (mEntries == null) {
            DioFileHeader header = readHeader();
            byte[] index = new byte[header.indexSize];
            try (DataInputStream in = new DataInputStream(new FileInputStream(mFile))) {
                in.skipBytes(HEADER_SIZE);
                in.readFully(index);
            }
            List<DioEntry> entries = new ArrayList<>(header.fileCount);
            int pos = 0;
            // Data begins right after the header and index: for indexSize 40 the first entry's
            // data starts at 16 + 40 + 1 = 57, and a first size of 10 puts the second at 57 + 10 +
            // 1 = 68.
            int address = HEADER_SIZE + header.indexSize;
            for (int i = 0; i < header.fileCount; i++) {
                // Each index record has a fixed 12-byte part (flag, size and path length) followed
                // by the path bytes.
                if (pos + 12 > index.length) {
                    throw new IOException("dio索引损坏: " + mFile);
                }
                DioEntryFlag flag = new DioEntryFlag(readInt(index, pos) ^ MAGIC_CODE);
                int size = readInt(index, pos + 4) ^ MAGIC_CODE;
                int pathLength = readInt(index, pos + 8) ^ MAGIC_CODE;
                pos += 12;
                // Checks that the path fits inside the index, so a corrupt length fails as an
                // IOException rather than as an array error.
                if (pathLength < 0 || pos + pathLength > index.length) {
                    throw new IOException("dio索引损坏: " + mFile);
                }
                byte[] path = new byte[pathLength];
                System.arraycopy(index, pos, path, 0, pathLength);
                pos += pathLength;
                // Paths marked by the flag are stored xor'ed with a fixed byte and are restored
                // before UTF-8 decoding.
                if (flag.isGuardPath()) {
                    path = XorUtil.xor(path, (byte) -0x55);
                }
                // each file's data follows one marker byte
                address += 1;
                entries.add(new DioEntry(new String(path, StandardCharsets.UTF_8), size, address, flag));
                address += size;
            }
            // Stored only after every entry has parsed, so a failed parse leaves no partial list
            // cached.
            mEntries = entries;
        }
        return mEntries;
    }

    /**
     * The entry's data, decoded; buffered wraps it in a BufferedInputStream. The caller closes it.
     */
    public InputStream getInputStream(DioEntry entry, boolean buffered) throws IOException {
        // A separate handle per call lets several entry streams be read at once without sharing a
        // file position.
        RandomAccessFile file = new RandomAccessFile(mFile, "r");
        InputStream in;
        try {
            in = Channels.newInputStream(new DioReadOnlyFileChannel(file.getChannel(), entry));
        } catch (IOException | RuntimeException e) {
            // If wrapping fails, the handle is closed here, because no stream exists yet to own
            // it.
            file.close();
            throw e;
        }
        return buffered ? new BufferedInputStream(in) : in;
    }

    private static int readInt(byte[] bytes, int index) {
        return ConversionUtil.byteArrayToInt(bytes, index, USE_BIG_ENDIAN);
    }
}
