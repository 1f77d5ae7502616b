/*
 * Gunzips header bytes into a string and tracks the sizes of the last decode, which
 * decompressStatistic reports once.
 */
package com.dianping.nvnetwork.tnold.zip.gzip;

import com.dianping.nvnetwork.tnold.zip.HeaderDecoder;
import com.dianping.nvnetwork.tnold.zip.ZipStatisticEntry;
import com.dianping.nvnetwork.tnold.zip.ZipUtil;

public class GzipHeaderDecoder implements HeaderDecoder {

    private int beforeDecompressSize = 0;
    private int afterDecompressSize = 0;

    @Override
    public String decode(int protocolVersion, boolean gzipBugFixed, byte[] headerBytes) throws Exception {

        // Empty input gives an empty string, not the input bytes.
        if (ZipUtil.isEmptyArray(headerBytes)) {
            return "";
        }
        byte[] headerDecodedBytes;


        try {
            // The compressed size is stored before decoding, so it changes even when decoding then
            // fails and the after-size keeps its earlier value.
            beforeDecompressSize = headerBytes.length;
            headerDecodedBytes = GzipUtil.decode(headerBytes);
            afterDecompressSize = headerDecodedBytes.length;
        } catch (Exception e) {
            // Any failure is rethrown as one shared header-decoding exception.
            throw GzipUtil.GZIP_HEADER_DECODING_EXCEPTION;
        }

        String headerResult;
        // The decoded bytes are read as text with the platform default charset.
        headerResult = new String(headerDecodedBytes);

        return headerResult;
    }


    @Override
    public ZipStatisticEntry decompressStatistic() {
        // Both counts are reset after reading, so each decode is reported at most once.
        ZipStatisticEntry entry = new ZipStatisticEntry(beforeDecompressSize, afterDecompressSize);
        beforeDecompressSize = 0;
        afterDecompressSize = 0;
        return entry;
    }
}
