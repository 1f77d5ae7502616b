/*
 * Process-wide singleton of switches that let test code force hpack or gzip encode and decode
 * exceptions, and observe SecureProtocolData at the request and response stages. Each mock method
 * throws only when both the master isCompressMock flag and its own flag are set. Because the flags
 * are volatile, a setter called on one thread is seen by mock checks running on another.
 */
package com.dianping.nvnetwork.tnold;

import com.dianping.nvnetwork.tnold.zip.gzip.GzipDecodingException;
import com.dianping.nvnetwork.tnold.zip.gzip.GzipEncodingException;
import com.dianping.nvnetwork.tnold.zip.hpack.HpackDecodingException;
import com.dianping.nvnetwork.tnold.zip.hpack.HpackEncodingException;
import com.dianping.nvnetwork.tunnel.Encrypt.SecureProtocolData;

public class TNCompressMockManager {

    private volatile boolean isCompressMock;

    private volatile boolean isHpackCmpMock;

    private volatile boolean isHpackDeCmpMock;

    private volatile boolean isGzipCmpMock;

    private volatile boolean isGzipDeCmpMock;

    private ICompressMockCallBack compressMockCallBack;

    /**
     * Hooks invoked by onRequestState and onResponseState, receiving the protocol data at the
     * compress and decompress stages.
     */
    public interface ICompressMockCallBack {
        void onRequestCompressStage(SecureProtocolData request);

        void onResponseDecompressStage(SecureProtocolData request);
    }


    public boolean isCompressMock() {
        return isCompressMock;
    }

    public void setCompressMock(boolean compressMock) {
        isCompressMock = compressMock;
    }

    public boolean isHpackCmpMock() {
        return isHpackCmpMock;
    }

    public void setHpackCmpMock(boolean hpackCmpMock) {
        isHpackCmpMock = hpackCmpMock;
    }

    public boolean isHpackDeCmpMock() {
        return isHpackDeCmpMock;
    }

    public void setHpackDeCmpMock(boolean hpackDeCmpMock) {
        isHpackDeCmpMock = hpackDeCmpMock;
    }

    public boolean isGzipCmpMock() {
        return isGzipCmpMock;
    }

    public void setGzipCmpMock(boolean gzipCmpMock) {
        isGzipCmpMock = gzipCmpMock;
    }

    public boolean isGzipDeCmpMock() {
        return isGzipDeCmpMock;
    }

    public void setGzipDeCmpMock(boolean gzipDeCmpMock) {
        isGzipDeCmpMock = gzipDeCmpMock;
    }

    private void initState() {
        isCompressMock = false;
        isHpackCmpMock = false;
        isHpackDeCmpMock = false;
        isGzipCmpMock = false;
        isGzipDeCmpMock = false;
    }

    /**
     * Private so that getInstance is the only way to obtain the manager; every flag starts false,
     * which means no exception is injected.
     */
    private TNCompressMockManager() {
        initState();
    }

    public void setCompressMockCallBack(ICompressMockCallBack callBack) {
        compressMockCallBack = callBack;
    }

    /**
     * The holder class is initialised on the first getInstance call, and JVM class-initialisation
     * rules make that creation happen once, even under concurrent first calls.
     */
    public static TNCompressMockManager getInstance() {
        return CompressMockHolder.INSTANCE;
    }


    /**
     * 模拟 Hpack 压缩异常
     */
    public void mockHpackEncodeException() throws HpackEncodingException {
        // Both switches are required; for example, with isCompressMock true and isHpackCmpMock
        // false, nothing is thrown.
        if (isCompressMock && isHpackCmpMock) {
            throw new HpackEncodingException("mock hpack compress exception");
        }
    }

    /**
     * 模拟 Hpack 解压缩异常
     */
    public void mockHpackDecodeException() throws HpackDecodingException {
        if (isCompressMock && isHpackDeCmpMock) {
            throw new HpackDecodingException("mock hpack decompress exception");
        }
    }

    /**
     * 模拟 Gzip 压缩异常
     */
    public void mockGzipEncodeException() throws GzipEncodingException {
        if (isCompressMock && isGzipCmpMock) {
            throw new GzipEncodingException("mock gzip encode exception");
        }
    }

    /**
     * 模拟 Gzip 解压缩异常
     */
    public void mockGzipDecodeException() throws GzipDecodingException {
        if (isCompressMock && isGzipDeCmpMock) {
            throw new GzipDecodingException("mock gzip decode exception");
        }

    }


    public void onRequestState(SecureProtocolData request) {
        // The callback is read into a local once, so the null check and the call use the same
        // reference even if the setter runs in between.
        ICompressMockCallBack callBack = compressMockCallBack;
        if (callBack != null) {
            callBack.onRequestCompressStage(request);
        }
    }


    public void onResponseState(SecureProtocolData request) {
        ICompressMockCallBack callBack = compressMockCallBack;
        if (callBack != null) {
            callBack.onResponseDecompressStage(request);
        }
    }

    private static class CompressMockHolder {
        private static final TNCompressMockManager INSTANCE = new TNCompressMockManager();
    }
}
