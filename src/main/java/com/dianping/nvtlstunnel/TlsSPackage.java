package com.dianping.nvtlstunnel;

import com.dianping.nvtunnelkit.core.DataUpdater;
import com.dianping.nvtunnelkit.kit.SPackage;

import java.nio.ByteBuffer;

/**
 * Outgoing TLS-layer package whose buffer can be swapped after creation: _update takes the data of
 * another SPackage, and data() returns the latest buffer.
 */
public class TlsSPackage extends SPackage implements DataUpdater<SPackage> {
    /**
     * Volatile, so a buffer swapped in by _update on one thread is seen by data() on another.
     */
    private volatile ByteBuffer data;


    public static TlsSPackage from(ByteBuffer data) {
        return new TlsSPackage(data);
    }

    private TlsSPackage(ByteBuffer data) {
        super(data);
        this.data = data;
    }

    @Override
    public ByteBuffer data() {
        return data;
    }

    @Override
    public void _update(SPackage newData) {
        data = newData.data();
    }
}
