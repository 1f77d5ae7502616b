/*
 * Turns TLS-layer packages received on a connection into binary-tunnel packages. Each connection
 * gets its own frame parser, created in onCreate and dropped in onDestroy. unpack feeds the data
 * to that parser under the given packer id, drains the parsed frames into the output list, and
 * then clears that id's buffered output. When the binary tunnel is disabled, the raw data passes
 * through as one package.
 */
package com.dianping.nvbinarytunnel;

import com.dianping.nvtlstunnel.TlsRPackage;
import com.dianping.nvtunnelkit.codec.UnPacker;
import com.dianping.nvtunnelkit.exception.DataParseException;
import com.dianping.nvtunnelkit.exception.DataSizeLimitException;

import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;

public class BinaryUnPacker<C extends BinaryConnection> implements UnPacker<C, TlsRPackage, BinaryRPackage> {

    /**
     * One parser per connection. If a connection has no entry, because it was never created or was
     * already destroyed, unpack emits nothing for it.
     */
    private Map<C, BinaryFrameParser> frameParserMap = new ConcurrentHashMap<>();
    private BinaryTunnel<C> tunnel;
    private int channelId;

    public BinaryUnPacker(BinaryTunnel<C> binaryTunnel) {
        tunnel = binaryTunnel;
        channelId = tunnel.getChannelId();
    }

    @Override
    public void onCreate(C c) {
        frameParserMap.put(c, new BinaryFrameParser(tunnel.getAllowedFrameSize()));
    }

    @Override
    public void onDestroy(C c) {
        frameParserMap.remove(c);
    }

    @Override
    public void unpack(C connection, int packerId, TlsRPackage data, List<BinaryRPackage> out) throws Exception {
        if (!tunnel.isBinaryTunnelEnable()) {
            // Pass-through case: the whole TLS payload becomes a single package with a decrypt
            // elapse of 0.
            out.add(BinaryRPackage.from(data.data(), data.getReceivedTimestamp(), 0L));
            return;
        }

        BinaryFrameParser parser = frameParserMap.get(connection);
        if (parser == null) {
            return;
        }

        try {
            parser.parse(data, packerId);

            Queue<BinaryFrame> frames = parser.outs(packerId);

            // Nothing is emitted when the parser produced no frames for this packer id.
            if (frames == null || frames.isEmpty()) {
                return;
            }
            while (true) {
                BinaryFrame binaryFrame = frames.poll();
                if (binaryFrame == null) {
                    break;
                }
                out.add(BinaryRPackage.from(binaryFrame.payload, binaryFrame.receivedTimestamp, binaryFrame.decryptElapse));
            }

        } catch (Exception e) {
            // Parse and size-limit errors also close the connection before the exception is
            // rethrown; any other exception is only rethrown.
            if (e instanceof DataParseException || e instanceof DataSizeLimitException) {
                tunnel.closeConnection(connection);
            }
            throw e;
        } finally {
            // 不论解包出现任何异常都清理掉packager的内部缓存
            parser.cleanOut(packerId);

        }

    }

}
