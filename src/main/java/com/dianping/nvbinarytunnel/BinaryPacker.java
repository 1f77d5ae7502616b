/*
 * Turns outgoing BinarySPackages into TLS packages for the layer below. When the tunnel's binary
 * mode is off, the package data passes through unchanged. When it is on, the package is stamped
 * with the tunnel's channel id and wrapped in a frame whose layout depends on its type. Frames are
 * built in new heap buffers and flipped so they are ready to read.
 */
package com.dianping.nvbinarytunnel;

import com.dianping.nvtlstunnel.TlsSPackage;
import com.dianping.nvtunnelkit.codec.Packer;

import java.nio.ByteBuffer;

public class BinaryPacker<C extends BinaryConnection>
        implements Packer<C, BinarySPackage, TlsSPackage> {
    private BinaryTunnel<C> tunnel;
    /**
     * Shared one-byte buffer, returned for types that have no frame builder here and when the
     * length cannot be encoded.
     */
    private static final ByteBuffer ZERO_BUFFER = ByteBuffer.allocate(1);

    public BinaryPacker(BinaryTunnel<C> binaryTunnel) {
        this.tunnel = binaryTunnel;
    }

    @Override
    public TlsSPackage pack(C connection, BinarySPackage binarySPackage) throws Exception {
        // The flag is read on every call, so changing it on the tunnel affects the next package
        // packed.
        if (!tunnel.isBinaryTunnelEnable()) {
            return TlsSPackage.from(binarySPackage.data());
        }

        // The int channel id is narrowed to a byte; all the channel constants in BinaryTunnel fit
        // in one.
        binarySPackage.setChannelId((byte) tunnel.getChannelId());
        return TlsSPackage.from(encapsulateBinaryLayerFrame(binarySPackage));
    }

    @Override
    public void onCreate(C connection) {
    }

    @Override
    public void onDestroy(C connection) {
    }


    /**
     * Switches on the byte constants from BinaryFrame; any type without a builder that produces
     * bytes yields ZERO_BUFFER.
     */
    public static ByteBuffer encapsulateBinaryLayerFrame(BinarySPackage binarySPackage) {
        switch (binarySPackage.getType()) {
            case BinaryFrame.FRAME_TYPE_OLD:
                return createOldProtocolBinaryFrame(binarySPackage);
            case BinaryFrame.FRAME_TYPE_PING:
                return createPingBinaryFrame(binarySPackage);
            case BinaryFrame.FRAME_TYPE_REGISTER:
                return createRegisterBinaryFrame(binarySPackage);
            case BinaryFrame.FRAME_TYPE_DATA:
                return createDataBinaryFrame(binarySPackage);
            case BinaryFrame.FRAME_TYPE_CLOSE:
                return createCloseBinaryFrame(binarySPackage);
            case BinaryFrame.FRAME_TYPE_ROUTER:
                return createRouterBinaryFrame(binarySPackage);
            case BinaryFrame.FRAME_TYPE_DEV_INFO:
                return createDeviceInfoBinaryFrame(binarySPackage);
            default:
                return ZERO_BUFFER;
        }
    }

    /**
     * A ping is a single type byte 0x00, the same byte the parser turns into a ping frame.
     */
    private static ByteBuffer createPingBinaryFrame(BinarySPackage binarySPackage) {
        // Type: 1 byte
        ByteBuffer holder = ByteBuffer.allocate(1);
        holder.put((byte) 0x00);
        holder.flip();

        return holder;
    }

    private static ByteBuffer createRegisterBinaryFrame(BinarySPackage binarySPackage) {
        byte[] metaData = binarySPackage.getMetaData().array();
        byte[] data = binarySPackage.data().array();
        byte[] lenOfData = new byte[4];
        // encodeVaryLength writes into lenOfData and returns how many bytes it used, or -1, in
        // which case no frame is built.
        int len = BinaryUtil.encodeVaryLength(lenOfData, data.length);
        if (len == -1) {
            return ZERO_BUFFER;
        }
        // 总长度 Type: 1字节，ChannelID：1字节，MetaData：不定字节，PayloadLength：1-4字节，Payload：不定字节
        ByteBuffer frameData = ByteBuffer.allocate(1 + 1 + metaData.length + len + data.length);

        frameData.put(BinaryFrame.FRAME_TYPE_REGISTER);
        frameData.put(binarySPackage.getChannelId());
        frameData.put(binarySPackage.getMetaData());
        frameData.put(lenOfData, 0, len);
        frameData.put(binarySPackage.data());
        frameData.flip();

        return frameData;
    }

    private static ByteBuffer createDataBinaryFrame(BinarySPackage binarySPackage) {
        // The length comes from the remaining bytes, which are exactly the bytes put copies.
        int dataLength = binarySPackage.data().remaining();
        byte[] lenOfData = new byte[4];
        int len = BinaryUtil.encodeVaryLength(lenOfData, dataLength);
        if (len == -1) {
            return ZERO_BUFFER;
        }

        // Layout is type, channel id, 1 to 4 length bytes, then payload; a 200-byte payload with a
        // 2-byte length gives 1 + 1 + 2 + 200 = 204 bytes.
        ByteBuffer frameData = ByteBuffer.allocate(1 + 1 + len + dataLength);
        frameData.put(BinaryFrame.FRAME_TYPE_DATA);
        frameData.put(binarySPackage.getChannelId());
        frameData.put(lenOfData, 0, len);
        // put advances the source buffer's position, so afterwards the package data reads as
        // consumed.
        frameData.put(binarySPackage.data());
        frameData.flip();

        return frameData;
    }

    private static ByteBuffer createCloseBinaryFrame(BinarySPackage binarySPackage) {
        return ZERO_BUFFER;
    }

    private static ByteBuffer createDeviceInfoBinaryFrame(BinarySPackage binarySPackage) {
        return ZERO_BUFFER;
    }

    private static ByteBuffer createRouterBinaryFrame(BinarySPackage binarySPackage) {
        return ZERO_BUFFER;
    }

    private static ByteBuffer createOldProtocolBinaryFrame(BinarySPackage binarySPackage) {
        return ZERO_BUFFER;
    }
}
