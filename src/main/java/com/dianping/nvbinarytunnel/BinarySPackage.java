/*
 * Outgoing package handed to BinaryPacker. It carries a frame type (data unless one is given), the
 * payload, optional metadata used by register frames, and a channel id that the packer fills in.
 * data() returns this class's own field, so replacing it through setData or _update changes what
 * the packer frames.
 */
package com.dianping.nvbinarytunnel;

import com.dianping.nvtunnelkit.core.DataUpdater;
import com.dianping.nvtunnelkit.kit.SPackage;

import java.nio.ByteBuffer;

public class BinarySPackage extends SPackage implements DataUpdater<SPackage> {

    private final byte type;
    private ByteBuffer data;
    private ByteBuffer metaData;
    /**
     * Zero until BinaryPacker.pack sets it from the tunnel's registered channel id.
     */
    private byte channelId;


    public BinarySPackage(ByteBuffer data) {
        super(data);
        this.type = BinaryFrame.FRAME_TYPE_DATA;
        this.data = data;
    }

    public BinarySPackage(byte type, ByteBuffer data) {
        super(data);
        this.type = type;
        this.data = data;
    }

    private BinarySPackage(byte type, ByteBuffer metaData, ByteBuffer data) {
        super(data);
        this.type = type;
        this.metaData = metaData;
        this.data = data;
    }

    /**
     * Takes only the data of the given package and keeps this package's type, metadata and channel
     * id.
     */
    @Override
    public void _update(SPackage __) {
        this.data = __.data();
    }

    public void setChannelId(byte channelId) {
        this.channelId = channelId;
    }

    public void setData(ByteBuffer data) {
        this.data = data;
    }

    @Override
    public ByteBuffer data() {
        return this.data;
    }

    public byte getChannelId() {
        return channelId;
    }

    public byte getType() {
        return type;
    }

    public ByteBuffer getMetaData() {
        return metaData;
    }

    public static BinarySPackage from(ByteBuffer data) {
        return new BinarySPackage(data);
    }

    public static BinarySPackage from(byte type, ByteBuffer data) {
        return new BinarySPackage(type, data);
    }

    public static BinarySPackage from(byte type, ByteBuffer metaData, ByteBuffer data) {
        return new BinarySPackage(type, metaData, data);
    }
}
