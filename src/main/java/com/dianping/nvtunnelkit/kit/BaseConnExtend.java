/*
 * Joins a packer and an unpacker into one object that implements both interfaces by forwarding
 * each call to the matching delegate. onCreate and onDestroy reach both delegates, the packer
 * first, so both see the same connection lifecycle. pack and unpack go only to their own delegate,
 * and any exception passes through unchanged.
 */
package com.dianping.nvtunnelkit.kit;

import android.annotation.SuppressLint;

import com.dianping.nvtunnelkit.codec.Packer;
import com.dianping.nvtunnelkit.codec.UnPacker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseConnExtend<C, I_SRC, I_DST, O_SRC, O_DST>
        implements Packer<C, I_SRC, I_DST>, UnPacker<C, O_SRC, O_DST> {

    private final Packer<C, I_SRC, I_DST> mPacker;
    private final UnPacker<C, O_SRC, O_DST> mUnPacker;

    private final Map<Integer, List<O_DST>> mOuts;

    /**
     * This suppresses the Android lint advice to use SparseArray for the Integer-keyed map built
     * below.
     */
    @SuppressLint("UseSparseArrays")
    public BaseConnExtend(Packer<C, I_SRC, I_DST> packer, UnPacker<C, O_SRC, O_DST> unPacker) {
        mPacker = packer;
        mUnPacker = unPacker;

        mOuts = new HashMap<>();
    }

    @Override
    public void onCreate(C connection) {
        mPacker.onCreate(connection);
        mUnPacker.onCreate(connection);
    }

    @Override
    public I_DST pack(C connection, I_SRC source) throws Exception {
        return mPacker.pack(connection, source);
    }

    @Override
    public void unpack(C connection, int sendId, O_SRC source, List<O_DST> out)
            throws Exception {
        mUnPacker.unpack(connection, sendId, source, out);
    }

    @Override
    public void onDestroy(C connection) {
        mPacker.onDestroy(connection);
        mUnPacker.onDestroy(connection);
    }
}
