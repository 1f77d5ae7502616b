/*
 * Picks the header encoder and the body encoder from a compress type, using case for case the same
 * mapping as DecoderFactory.
 */
package com.dianping.nvnetwork.tnold.zip;

import com.dianping.nvnetwork.tnold.zip.gzip.GzipBodyEncoder;
import com.dianping.nvnetwork.tnold.zip.gzip.GzipHeaderEncoder;
import com.dianping.nvnetwork.tnold.zip.hpack.HpackEncoder;
import com.dianping.nvnetwork.tnold.zip.old.OldProtocolBodyEncoder;
import com.dianping.nvnetwork.tnold.zip.old.OldProtocolHeaderEncoder;

public class EncoderFactory {

    public static HeaderEncoder createHeaderEncoder(int compressType) {
        // Types 1 and 2 give gzip headers, types 3, 4 and 104 give HPACK, and any other type gives
        // the old-protocol encoder.
        switch (compressType) {
        case 1:
        case 2:
            return new GzipHeaderEncoder();
        case 3:
        case 4:
        case 104:
            return new HpackEncoder();
        default:
            return new OldProtocolHeaderEncoder();
        }
    }

    public static BodyEncoder createBodyEncoder(int compressType) {
        // Only types 2, 4 and 5 gzip the body, so type 1 pairs a gzip header with an old-protocol
        // body.
        switch (compressType) {
            case 2:
            case 4:
            case 5:
                return new GzipBodyEncoder();
            default:
                return new OldProtocolBodyEncoder();
        }
    }

}
