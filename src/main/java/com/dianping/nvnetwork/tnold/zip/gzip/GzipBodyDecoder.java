/*
 * Gunzips a message body and keeps the compressed and decompressed sizes of the last successful
 * decode until decompressStatistic reads and clears them.
 */
package com.dianping.nvnetwork.tnold.zip.gzip;

import com.dianping.nvnetwork.tnold.zip.BodyDecoder;
import com.dianping.nvnetwork.tnold.zip.ZipStatisticEntry;
import com.dianping.nvnetwork.tnold.zip.ZipUtil;

public class GzipBodyDecoder implements BodyDecoder {

    private int beforeDecompressSize = 0;
    private int afterDecompressSize = 0;

    @Override
    public byte[] decode(int protocolVersion, boolean gzipBugFixed, byte[] bodyBytes) throws Exception {
        // Input that ZipUtil treats as empty is returned unchanged, and the recorded sizes are
        // left as they were.
        if (ZipUtil.isEmptyArray(bodyBytes)) {
            return bodyBytes;
        }

        byte[] decodedBytes;
        try {
            decodedBytes = GzipUtil.decode(bodyBytes);
            // Both sizes are set only after decoding succeeds. On failure they keep their earlier
            // values, and any cause is replaced by the shared body-decoding exception.
            beforeDecompressSize = bodyBytes.length;
            afterDecompressSize = decodedBytes.length;
        } catch (Exception e) {
            throw GzipUtil.GZIP_BODY_DECODING_EXCEPTION;
        }

        return decodedBytes;
    }

    @Override
    public ZipStatisticEntry decompressStatistic() {
        // Reading resets both counts to zero, so a second call with no decode in between reports 0
        // and 0.
        ZipStatisticEntry entry = new ZipStatisticEntry(beforeDecompressSize, afterDecompressSize);
        beforeDecompressSize = 0;
        afterDecompressSize = 0;
        return entry;
    }
}
