/*
 * Compresses the whole string eagerly in the constructor, then serves every read from the
 * in-memory gzip bytes. Its length is therefore fixed before the first read, and reads involve no
 * further compression.
 */
package com.dianping.dataservice.mapi;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

/**
 * The gzip of a string's UTF-8 bytes, as a stream.
 */
public class MapiGzipWarpInputStream extends InputStream {
    private final InputStream gzipped;

    public MapiGzipWarpInputStream(String content) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Try-with-resources closes the gzip stream before the bytes are taken, which flushes the
        // deflater and writes the gzip trailer; taking the bytes earlier would give incomplete
        // data.
        try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
            gz.write(content.getBytes(StandardCharsets.UTF_8));
        }
        gzipped = new ByteArrayInputStream(out.toByteArray());
    }

    @Override
    public int read() throws IOException {
        return gzipped.read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        // Overridden so that bulk reads go straight to the buffer instead of through InputStream's
        // byte-at-a-time default.
        return gzipped.read(b, off, len);
    }
}
