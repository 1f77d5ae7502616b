/*
 * An immutable pair of byte counts taken before and after a compression or decompression step, as
 * the encoders and decoders report them.
 */
package com.dianping.nvnetwork.tnold.zip;

public final class ZipStatisticEntry {
    public final int beforeProcessSize;
    public final int afterProcessSize;

    public ZipStatisticEntry(int beforeProcessSize, int afterProcessSize) {
        this.beforeProcessSize = beforeProcessSize;
        this.afterProcessSize = afterProcessSize;
    }
}
