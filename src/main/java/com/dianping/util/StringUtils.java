package com.dianping.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.zip.GZIPOutputStream;

public class StringUtils {

    /**
     * The text gzipped, encoded with the named charset (UTF-8 when null); null if it fails.
     */
    public static byte[] gzipString(String text, String charsetName) {
        if (text == null) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(text.getBytes(charsetName == null ? Charset.forName("UTF-8") : Charset.forName(charsetName)));
        } catch (IOException e) {
            return null;
        }
        return bytes.toByteArray();
    }
}
