/*
 * Picks the header decoder and the body decoder from a compress type independently, so one type
 * can pair different header and body schemes.
 */
package com.dianping.nvnetwork.tnold.zip;

import com.dianping.nvnetwork.tnold.zip.gzip.GzipBodyDecoder;
import com.dianping.nvnetwork.tnold.zip.gzip.GzipHeaderDecoder;
import com.dianping.nvnetwork.tnold.zip.hpack.HpackDecoder;
import com.dianping.nvnetwork.tnold.zip.old.OldProtocolBodyDecoder;
import com.dianping.nvnetwork.tnold.zip.old.OldProtocolHeaderDecoder;

public class DecoderFactory {

    public static HeaderDecoder createHeaderDecoder(int compressType) {
        // Types 1 and 2 decode headers with gzip, types 3, 4 and 104 with HPACK, and any other
        // value falls back to the old-protocol decoder.
        switch (compressType) {
        case 1:
        case 2:
            return new GzipHeaderDecoder();
        case 3:
        case 4:
        case 104:
            return new HpackDecoder();
        default:
            return new OldProtocolHeaderDecoder();
        }
    }

    public static BodyDecoder createBodyDecoder(int compressType) {
        // Only types 2, 4 and 5 gzip the body, so type 3 pairs an HPACK header with an
        // old-protocol body.
        switch (compressType) {
            case 2:
            case 4:
            case 5:
                return new GzipBodyDecoder();
            default:
                return new OldProtocolBodyDecoder();
        }
    }

}
