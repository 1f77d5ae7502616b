package com.meituan.dio;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens a new input stream on the data each time it is called; the caller closes it.
 */
public interface InputStreamGetter {
    InputStream generateInputStream() throws IOException;
}
