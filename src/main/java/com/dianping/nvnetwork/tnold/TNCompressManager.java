/*
 * Builds the outgoing protocol buffer for a tunnel request, choosing a header encoder and a body
 * encoder per request from the tunnel's compression type, the request host and a sticky disable
 * flag. buildAndGetSharkProtocolData first runs decideCompressType, which writes request.zip and
 * the two realUsed encoder fields; those encoders then fill a SecureProtocolData that the tunnel's
 * secure manager helper turns into a ByteBuffer. Timings go to tnTunnel.onProcessCompleted, and
 * size statistics go to TNCompressMonitor when CAT upload is on. Any exception falls back to an
 * uncompressed build with zip reset to 0, and an hpack encoding failure also turns compression off
 * for every later request on this instance.
 */
package com.dianping.nvnetwork.tnold;

import com.dianping.nvnetwork.TNRequest;
import com.dianping.nvnetwork.tnold.zip.BodyEncoder;
import com.dianping.nvnetwork.tnold.zip.EncoderFactory;
import com.dianping.nvnetwork.tnold.zip.HeaderEncoder;
import com.dianping.nvnetwork.tnold.zip.ZipStatisticEntry;
import com.dianping.nvnetwork.tnold.zip.gzip.GzipEncodingException;
import com.dianping.nvnetwork.tnold.zip.hpack.HpackEncodingException;
import com.dianping.nvnetwork.tunnel.Encrypt.SecureProtocolData;
import com.dianping.nvnetwork.tunnel.protocol.SecureProtocol;
import com.dianping.nvtunnelkit.ext.Monitor;
import com.dianping.nvtunnelkit.logger.LogTagUtils;
import com.dianping.nvtunnelkit.logger.Logger;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class TNCompressManager<C extends TNBaseConnection> {

    private static final String TAG = LogTagUtils.logTag("TNCompressManager");

    /**
     * Shared by all instances; the NONE pair is both the no-compression choice and the fixed
     * fallback used by handleCompressException.
     */
    private static final HeaderEncoder NONE_HEADER_ENCODER = EncoderFactory.createHeaderEncoder(0);
    private static final BodyEncoder NONE_BODY_ENCODER = EncoderFactory.createBodyEncoder(0);

    private static final HeaderEncoder GZIP_HEADER_ENCODER = EncoderFactory.createHeaderEncoder(2);
    private static final BodyEncoder GZIP_BODY_ENCODER = EncoderFactory.createBodyEncoder(2);

    // 针对UrlHost的压缩黑名单
    private final Set<String> compressBlackListSet;
    // 实际采用的body压缩工具
    private BodyEncoder realUsedBodyEncoder;

    /**
     * Header counterpart of realUsedBodyEncoder, written by decideCompressType before every
     * encode, so the two steps must run in that order for the same request.
     */
    private HeaderEncoder realUsedHeaderEncoder;
    // 是否为CAT上报
    private boolean isCatUpload;
    // hpack头压缩
    private final HeaderEncoder hpackHeaderEncoder;
    // 压缩是否已因异常被禁用
    private final AtomicBoolean disableCompress;

    private final TNTunnel<C> tnTunnel;


    /**
     * Copying the configured black list into a HashSet gives constant-time host lookups, and a
     * null list becomes an empty set, so no host is excluded.
     */
    TNCompressManager(TNTunnel<C> tnTunnel) {
        this.isCatUpload = tnTunnel.getTNTunnelConfig().isCatUpload;
        hpackHeaderEncoder = EncoderFactory.createHeaderEncoder(3);

        List<String> compressBlackList = tnTunnel.getTNTunnelConfig().compressBlackList;
        if (compressBlackList == null) {
            compressBlackListSet = new HashSet<>();
        } else {
            compressBlackListSet = new HashSet<>(compressBlackList);
        }

        disableCompress = new AtomicBoolean(false);

        this.tnTunnel = tnTunnel;
    }

    /**
     * Returns the compressed frame, or the uncompressed fallback when any step throws; the caller
     * sees an exception only if that fallback build itself fails.
     */
    ByteBuffer buildAndGetSharkProtocolData(TNRequest request) throws Exception {
        try {
            // 决定采用的压缩类型
            decideCompressType(request);

            SecureProtocolData data = newSecureProtocolDataInstance(request);

            long clientLengthStartTimeMs = System.currentTimeMillis();
            // The start is stored negated so that adding the end reading yields the elapsed time,
            // e.g. start 1000 ns and end 1500 ns give -1000 + 1500 = 500 ns.
            long clientLengthBeforeStartNs = -System.nanoTime();
            // 编码请求
            data.securePayload = realUsedHeaderEncoder.encode(request, isCatUpload);
            data.source = realUsedBodyEncoder.encode(request, isCatUpload);
            // Copied only after decideCompressType, so the frame carries the type actually chosen,
            // which is 0 whenever no compression was picked.
            data.zip = request.zip;
            long clientLengthBeforeEndNs = System.nanoTime();
            // Reports the header and body encoding time under the tunnel's layer type; the
            // protocol build below is reported separately under layer byte 1.
            tnTunnel.onProcessCompleted(request, null, (clientLengthBeforeStartNs + clientLengthBeforeEndNs), 0, tnTunnel.getLayerType());

            if (isCatUpload) {
                long clientLengthEndTimesMs = System.currentTimeMillis();
                // Header and body statistics are summed, so the monitor receives one before-size
                // and one after-size for the whole request.
                ZipStatisticEntry headerEntry = realUsedHeaderEncoder.compressStatistic();
                ZipStatisticEntry bodyEntry = realUsedBodyEncoder.compressStatistic();
                // 请求压缩的度量上报
                TNCompressMonitor.requestCompressMonitor(true, request.zip, clientLengthStartTimeMs,
                        clientLengthEndTimesMs, headerEntry.beforeProcessSize + bodyEntry.beforeProcessSize,
                        headerEntry.afterProcessSize + bodyEntry.afterProcessSize);

            }
            // Shark Protocol
            long clientSharkBeforeStartNs = -System.nanoTime();
            ByteBuffer clientSharkBefore = generateSharkProtocolData(data);
            long clientSharkBeforeEndNs = System.nanoTime();
            tnTunnel.onProcessCompleted(request, null, (clientSharkBeforeStartNs + clientSharkBeforeEndNs), 0, (byte) 1);

            return clientSharkBefore;
        } catch (Exception e) {
            Logger.shark(TAG, "Request compress exception", e);
            return handleCompressException(e, request);
        }
    }

    private ByteBuffer generateSharkProtocolData(SecureProtocolData data) {
        return tnTunnel.getTnSecureManagerHelper().getProtocolData(data);
    }

    /**
     * Throws NullPointerException on a null request; HTTP requests always get the HTTP_REQUEST
     * packet flag, while other requests keep their own flag.
     */
    private SecureProtocolData newSecureProtocolDataInstance(TNRequest request) {
        Objects.requireNonNull(request);
        SecureProtocolData data = new SecureProtocolData();
        data.id = request.id;
        data.isSecure = request.isNeedEncrypt;
        data.macFlag = request.macFlag;
        if (request.isHttp) {
            data.flag = SecureProtocol.DataPacketType.HTTP_REQUEST.getType();
        } else {
            data.flag = request.flag;
        }
        return data;
    }

    /**
     * An hpack failure disables compression for good, while a gzip failure only drops compression
     * for this request. The fallback uses the NONE encoders directly rather than the realUsed
     * fields, so it does not depend on which encoder failed.
     */
    private ByteBuffer handleCompressException(Exception e, TNRequest request) throws Exception {

        TNCompressMonitor.compressExceptionMonitor(isCatUpload, e);

        if (e instanceof HpackEncodingException) {
            // hpack压缩有问题后需要关闭压缩
            handleHpackCompressError();
        } else if (e instanceof GzipEncodingException) {
            // gzip压缩异常不做额外处理
        }

        Monitor.getInstance().pv4(0L, "shark_compress_exp", 0, 2,
                -1, 0, 0, 0, null, null);

        // Reset before building the data, so both the fallback frame and any later reader of the
        // request see no compression.
        request.zip = 0;

        SecureProtocolData data = newSecureProtocolDataInstance(request);
        data.securePayload = NONE_HEADER_ENCODER.encode(request, isCatUpload);
        data.source = NONE_BODY_ENCODER.encode(request, isCatUpload);

        return generateSharkProtocolData(data);
    }


    /**
     * Picks the encoders from the tunnel type. For a host not on the black list: type 1 gives a
     * gzip header and a plain body, 2 gives gzip for both, 3 and 104 give an hpack header and a
     * plain body, 4 gives an hpack header and a gzip body, and 5 gives a plain header and a gzip
     * body. Any other nonzero type is still written to request.zip but leaves both encoders as
     * none.
     */
    private void decideCompressType(TNRequest request) {
        // 获取整个tunnel要使用的压缩类型
        int tunnelCompressType = tnTunnel.getTunnelCompressType();
        // 未配置压缩、压缩已经被禁用或QUIC请求，走不压缩流程
        if (tunnelCompressType == 0 || disableCompress.get() || request.isQUIC) {
            request.zip = 0;
            realUsedHeaderEncoder = NONE_HEADER_ENCODER;
            realUsedBodyEncoder = NONE_BODY_ENCODER;
            return;
        }
        // 判断压缩使用的类型
        URL url;
        try {
            // A malformed URL sends the request uncompressed. The black list is matched against
            // the exact host string returned by URL.getHost().
            url = new URL(request.url);
            // 黑名单直接返回none
            if (compressBlackListSet.contains(url.getHost())) {
                request.zip = 0;
                realUsedHeaderEncoder = NONE_HEADER_ENCODER;
                realUsedBodyEncoder = NONE_BODY_ENCODER;
            } else {
                request.zip = (byte) tunnelCompressType;
                switch (tunnelCompressType) {
                    case 1:
                    case 2:
                        realUsedHeaderEncoder = GZIP_HEADER_ENCODER;
                        break;
                    case 3:
                    case 4:
                        realUsedHeaderEncoder = hpackHeaderEncoder;
                        break;
                    case 104:
                        realUsedHeaderEncoder = hpackHeaderEncoder;
                        break;
                    default:
                        realUsedHeaderEncoder = NONE_HEADER_ENCODER;

                }
                switch (tunnelCompressType) {
                    case 2:
                    case 4:
                    case 5:
                        realUsedBodyEncoder = GZIP_BODY_ENCODER;
                        break;
                    // 不压缩body
                    default:
                        realUsedBodyEncoder = NONE_BODY_ENCODER;
                        break;
                }
            }
        } catch (MalformedURLException e) {
            // ignore exception string url
            request.zip = 0;
            realUsedHeaderEncoder = NONE_HEADER_ENCODER;
            realUsedBodyEncoder = NONE_BODY_ENCODER;
        }
    }


    /**
     * compareAndSet lets only the first hpack failure switch to NONE encoders, stop CAT statistics
     * and ask the tunnel to close compression. Nothing in this class clears the flag, so every
     * later request takes the no-compression branch in decideCompressType.
     */
    private void handleHpackCompressError() {
        if (disableCompress.compareAndSet(false, true)) {
            // 切换为none压缩
            realUsedHeaderEncoder = NONE_HEADER_ENCODER;
            realUsedBodyEncoder = NONE_BODY_ENCODER;
            isCatUpload = false;

            tnTunnel.processCloseTunnelCompress();
        }

    }
}
