package com.dianping.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream whose data comes from the stream that wrappedInputStream() opens on first
 * read; subclasses can then hand out fresh copies of their bytes.
 */
public abstract class WrapInputStream extends InputStream {

    private InputStream inputStream;

    protected abstract InputStream wrappedInputStream() throws IOException;

    private InputStream stream() throws IOException {
        if (inputStream == null) {
            inputStream = wrappedInputStream();
        }
        return inputStream;
    }

    @Override
    public int read() throws IOException {
        return stream().read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return stream().read(b, off, len);
    }

    @Override
    public int available() throws IOException {
        return stream().available();
    }

    @Override
    public void close() throws IOException {
        if (inputStream != null) {
            inputStream.close();
        }
    }
}
