/*
 * Chooses header and body decoders for an incoming packet from its compression type code, using
 * the same type-to-codec table as the encoder side in TNCompressManager. Each getter stores its
 * pick in a realUsed field and returns it. onDecompressFailed resets both fields to none, asks the
 * tunnel to close compression and records a monitor event.
 */
package com.dianping.nvnetwork.tnold;

import com.dianping.nvnetwork.tnold.zip.BodyDecoder;
import com.dianping.nvnetwork.tnold.zip.DecoderFactory;
import com.dianping.nvnetwork.tnold.zip.HeaderDecoder;
import com.dianping.nvtunnelkit.ext.Monitor;
import com.dianping.nvtunnelkit.logger.LogTagUtils;

public class TNDecompressManager<C extends TNBaseConnection> {

    private static final String TAG = LogTagUtils.logTag("TNDecompressManager");

    private static final HeaderDecoder NONE_HEADER_DECODER = DecoderFactory.createHeaderDecoder(0);


    private static final BodyDecoder NONE_BODY_DECODER = DecoderFactory.createBodyDecoder(0);

    private static final HeaderDecoder GZIP_HEADER_DECODER = DecoderFactory.createHeaderDecoder(2);

    private static final BodyDecoder GZIP_BODY_DECODER = DecoderFactory.createBodyDecoder(2);

    // 实际采用的body解压工具
    private BodyDecoder realUsedBodyDecoder;

    private HeaderDecoder realUsedHeaderDecoder;
    // 是否为CAT上报
    private boolean isCatUpload;

    private TNTunnel<C> tnTunnel;

    // 配置的压缩类型
    private final int decompressType;

    private final HeaderDecoder hpackHeaderDecoder;

    TNDecompressManager(TNTunnel<C> tunnel) {
        this.tnTunnel = tunnel;
        decompressType = tunnel.getTNTunnelConfig().tnCompressType;
        isCatUpload = tunnel.getTNTunnelConfig().isCatUpload;
        hpackHeaderDecoder = DecoderFactory.createHeaderDecoder(3);
    }

    /**
     * The fields reset here are overwritten by the next getRealUsed call, which picks by type
     * again.
     */
    void onDecompressFailed(Exception e) {

        tnTunnel.processCloseTunnelCompress();

        realUsedHeaderDecoder = NONE_HEADER_DECODER;
        realUsedBodyDecoder = NONE_BODY_DECODER;

        Monitor.getInstance().pv4(0L, "shark_decompress_exp", 0, 2,
                -1, 0, 0, 0, null, null);
    }


    /**
     * Examples: type 4 gives the hpack header decoder and, through getRealUsedBodyDecoder, the
     * gzip body decoder; type 5 gives no header decoding but a gzip body; an unknown type gives
     * none for both.
     */
    HeaderDecoder getRealUsedHeaderDecoder(int type) {

        switch (type) {
            case 3:
            case 4:
                realUsedHeaderDecoder = hpackHeaderDecoder;
                break;
            case 104:
                realUsedHeaderDecoder = hpackHeaderDecoder;
                break;
            case 1:
            case 2:
                realUsedHeaderDecoder = GZIP_HEADER_DECODER;
                break;
            default:
                realUsedHeaderDecoder = NONE_HEADER_DECODER;
                break;
        }

        return realUsedHeaderDecoder;
    }

    BodyDecoder getRealUsedBodyDecoder(int type) {

        switch (type) {
            case 2:
            case 4:
            case 5:
                realUsedBodyDecoder = GZIP_BODY_DECODER;
                break;
            default:
                realUsedBodyDecoder = NONE_BODY_DECODER;
                break;
        }

        return realUsedBodyDecoder;
    }

    public TNTunnel<C> getTnTunnel() {
        return tnTunnel;
    }

}
