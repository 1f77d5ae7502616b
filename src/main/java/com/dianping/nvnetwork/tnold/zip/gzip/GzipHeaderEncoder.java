/*
 * Serializes a request's method, headers, URL and id into a JSON object with one-letter keys and
 * gzips it. No size statistics are kept.
 */
package com.dianping.nvnetwork.tnold.zip.gzip;

import com.dianping.nvnetwork.TNRequest;
import com.dianping.nvnetwork.tnold.zip.HeaderEncoder;
import com.dianping.nvnetwork.tnold.zip.ZipStatisticEntry;
import com.dianping.nvnetwork.tnold.zip.ZipUtil;

import org.json.JSONObject;

public final class GzipHeaderEncoder implements HeaderEncoder {

    public GzipHeaderEncoder() {
    }

    @Override
    public byte[] encode(TNRequest tnRequest, boolean gzipBugFixed) throws Exception {
        // A null request encodes to an empty array instead of failing.
        if (tnRequest == null) {
            return new byte[0];
        }

        byte[] headerBytes;
        try {
            // Any exception this check throws is caught below and rethrown as the shared
            // header-encoding exception.
            ZipUtil.isCompressTypeGzipHeaderMatch(tnRequest);
            JSONObject headerJson = new JSONObject();
            headerJson.put("m", tnRequest.method);
            // Missing headers become an empty JSON object, so the "h" key is always present.
            headerJson.put("h", tnRequest.headers == null ? new JSONObject() : tnRequest.headers);
            headerJson.put("u", tnRequest.url);
            headerJson.put("i", tnRequest.id);
            headerBytes = GzipUtil.encode(headerJson.toString().getBytes());
        } catch (Exception e) {
            throw GzipUtil.GZIP_HEADER_ENCODING_EXCEPTION;
        }

        return headerBytes;
    }

    @Override
    public ZipStatisticEntry compressStatistic() {
        // Always returns the shared no-statistic entry, because sizes are not tracked here.
        return ZipUtil.NO_STATISTIC_ENTRY;
    }
}
