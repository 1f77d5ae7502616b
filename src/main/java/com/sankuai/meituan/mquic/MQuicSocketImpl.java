/*
 * Adapts the callback-driven native MQUIC client to the stream-style SocketKitDelegate interface.
 * connect creates a MQuicAsyncClient with this object as its event sink. Native events then arrive
 * in onReceiveQuicEvent, which queues received bytes per stream in mReadList and notifies the
 * Callback. write sends each buffer on a fresh stream and parks any unsent tail in mWriteList
 * until a writable event drains it. read takes bytes from the per-stream queue, splitting a chunk
 * that is larger than the caller's buffer. With MQuicConfig.switchSocketCb on, read-data and
 * stream-close events run on one single-thread executor and writable events on another; otherwise
 * they run inline on the callback thread.
 */
package com.sankuai.meituan.mquic;

import android.os.Build;
import android.util.Log;

import com.dianping.monitor.impl.MetricMonitorService;
import com.dianping.nvtunnelkit.core.ExecutorTask;
import com.dianping.nvtunnelkit.ext.Monitor;
import com.dianping.nvtunnelkit.kit.SocketKitDelegate;
import com.dianping.nvtunnelkit.utils.NetworkUtils;
import com.dianping.nvtunnelkit.utils.Utils;
import com.sankuai.android.jarvis.Jarvis;

import dianping.com.nvlinker.NVLinker;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;

import org.json.JSONObject;

/**
 * 基于 MQUIC 的 SocketKitDelegate 实现
 */
public class MQuicSocketImpl implements SocketKitDelegate, MQuicAsyncClient.QuicEventCallback {

    /**
     * When a connection error carries this code, the process-wide version flag in MQuicManager is
     * cleared.
     */
    private static final int NGTCP2_ERR_RECV_VERSION_NEGOTIATION = -229;
    private static final String TAG = "MQuicSocketImpl";
    /**
     * Assigned in connect but read from native callback threads and the executors, hence volatile.
     */
    private volatile MQuicAsyncClient mQuicClient;
    private volatile SocketKitDelegate.Callback mCallback;
    /**
     * FIFO of received chunks for each stream id. Each list is guarded by synchronizing on the
     * list itself, and an entry is removed only when its stream closes with an empty queue.
     */
    private ConcurrentHashMap<Integer, LinkedList<byte[]>> mReadList =
            new ConcurrentHashMap<>();
    /**
     * Unsent remainder of each stream's write, waiting for a writable event to drain it.
     */
    private ConcurrentHashMap<Long, byte[]> mWriteList = new ConcurrentHashMap<>();

    private String mCid = null;
    /**
     * Built once, the first time native code returns a non-empty handshake trace, and cached after
     * that.
     */
    private volatile JSONObject mHandShakeTrace;
    /**
     * Timestamps recorded at connect entry (a01), before client creation (a02) and on connect
     * success (a03). They are merged into the handshake trace.
     */
    private ConcurrentHashMap<String, Long> traceData = new ConcurrentHashMap<>();
    private ExecutorService executorRead;
    private ExecutorService executorWrite;

    public MQuicSocketImpl() {
        // The executors exist only when switchSocketCb is on; otherwise they stay null and the
        // event handlers run inline.
        if (MQuicConfig.switchSocketCb) {
            //用于处理socket读写逻辑的线程池
            ThreadFactory threadFactory = new ThreadFactory() {
                @Override
                public Thread newThread(final Runnable r) {
                    return new Thread(null, new Runnable() {
                        @Override
                        public void run() {
                            // The priority is set inside the wrapping runnable so that it applies
                            // to the new thread itself before the task runs.
                            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
                            r.run();
                        }
                    });
                }
            };
            // Separate single-thread executors keep read-side events in order with each other and
            // write-side events in order with each other, without either side blocking the other.
            executorRead = Jarvis.newSingleThreadExecutor("mquic_read", threadFactory, "tunnel_kit_mquic_socket_read", 60L);
            executorWrite = Jarvis.newSingleThreadExecutor("mquic_write", threadFactory, "tunnel_kit_mquic_socket_write", 60L);
        }
    }

    @Override
    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

    @Override
    public void connect(long timeout, SocketAddress remoteAddress) throws IOException {
        // Delegates with a null token, so no token bytes reach the native connect.
        connect(timeout, remoteAddress, null);
    }

    @Override
    public void connect(long timeout, SocketAddress remoteAddress, ByteBuffer token) throws IOException {
        if (QuicLogger.LOG_DEBUG) {
            Log.d(TAG, "quic connect");
        }
        traceData.put("a01", System.currentTimeMillis());
        // Only InetSocketAddress is handled; for any other address type the method returns without
        // creating a client. The outcome is asynchronous and is reported later by events 100 and
        // 101.
        if (remoteAddress instanceof InetSocketAddress) {
            String ip = Utils.getAddressIp(remoteAddress);
            int port = ((InetSocketAddress) remoteAddress).getPort();
            traceData.put("a02", System.currentTimeMillis());
            mQuicClient = new MQuicAsyncClient(this);
            // Passes the token's whole backing array, regardless of its position or limit.
            mQuicClient.startConnecion(ip, port, token == null ? null : token.array());
        }
    }

    @Override
    public int write(ByteBuffer buffer) throws IOException {
        // uploadWriteErrorAndThrow always throws, so execution never continues past a missing
        // client or a negative stream id.
        if (mQuicClient == null) {
            uploadWriteErrorAndThrow("quic write error with null quic client");
        }
        // Every write call opens a new stream, and that stream's id, not a byte count, is what the
        // method returns.
        long streamId = mQuicClient.createStream();
        if (streamId < 0) {
            uploadWriteErrorAndThrow("quic write error with invalid streamId");
        }
        // The whole backing array is sent, ignoring the buffer's position and limit.
        byte[] bufferWrite = buffer.array();
        int total = bufferWrite.length;
        int writeSize = 0;
        byte[] interruptedBuf;
        while (true) {
            // Example: total 10, first native write returns 4, so writeSize is 4 and a 6-byte
            // remainder is copied from index 4. If the stream is still writable the loop sends
            // those 6; if that returns 6, the remainder is empty and the loop ends.
            int len = mQuicClient.write(streamId, bufferWrite, bufferWrite.length, true);
            if (len < 0) {
                uploadWriteErrorAndThrow("quic write error with except len");
            }
            writeSize += len;
            interruptedBuf = new byte[total - writeSize];
            System.arraycopy(bufferWrite, len, interruptedBuf, 0, interruptedBuf.length);
            if (mQuicClient.canWrite(streamId) && total - writeSize > 0) {
                bufferWrite = interruptedBuf;
            } else {
                break;
            }
        }
        // Leftover bytes are parked per stream. If the stream is already writable again, they are
        // drained at once instead of waiting for a writable event.
        if (total - writeSize > 0) {
            // 剩余数据等待 stream 可写时继续发送
            if (QuicLogger.LOG_DEBUG) {
                QuicLogger.log(TAG, "store buff with streamId " + streamId);
            }
            mWriteList.put(streamId, interruptedBuf);
            if (mQuicClient.canWrite(streamId)) {
                onStreamWritable(streamId);
            }
        }
        // The stream id, cast to int, is the key the caller later passes to read and
        // readyForNextRead.
        return (int) streamId;
    }

    /**
     * Reports the reason as a MQUIC_WRITE_ERROR metric tag, then always throws an IOException with
     * that same reason.
     */
    private void uploadWriteErrorAndThrow(String reason) throws IOException {
        MetricMonitorService service = new MetricMonitorService(390, NVLinker.getContext(), NVLinker.getUnionID());
        service.addTags("reason", reason);
        service.addValues("MQUIC_WRITE_ERROR", new ArrayList<>(
                Collections.nCopies(1, 1f))).send();
        throw new IOException(reason);
    }

    /**
     * Synchronized on this instance, so a drain started from write and one started from a writable
     * event never run on the same remainder at once. A negative native result stops the loop and
     * keeps the remainder stored, without throwing as write does.
     */
    private synchronized void onStreamWritable(long streamId) {
        if (null != mWriteList && mWriteList.containsKey(streamId)) {
            if (QuicLogger.LOG_DEBUG) {
                QuicLogger.log(TAG, "do stream writable " + streamId);
            }
            byte[] bufferWrite = mWriteList.get(streamId);
            int total = bufferWrite.length;
            int writeTotal = 0;
            while (true) {
                int len = mQuicClient.write(streamId, bufferWrite, bufferWrite.length, true);
                if (len < 0) {
                    break;
                }
                writeTotal += len;
                byte[] remainBuf = new byte[total - writeTotal];
                System.arraycopy(bufferWrite, len, remainBuf, 0, remainBuf.length);
                bufferWrite = remainBuf;
                // Stops when the stream is no longer writable or nothing is left. The stored entry
                // is then replaced with the shorter remainder, or removed when it is fully sent.
                if (!mQuicClient.canWrite(streamId) || total - writeTotal <= 0) {
                    break;
                }
            }
            if (total - writeTotal > 0) {
                mWriteList.replace(streamId, bufferWrite);
            } else {
                mWriteList.remove(streamId);
            }
        }
    }

    @Override
    public int read(ByteBuffer buffer, int streamId) throws IOException {
        int ret = -1;
        if (mQuicClient == null) {
            return ret;
        }
        if (mReadList == null) {
            return ret;
        }
        try {
            LinkedList<byte[]> byteLinkedList = mReadList.get(streamId);
            if (byteLinkedList == null) {
                return ret;
            }
            // Locks the same list monitor that storeRespData uses when appending, so the head
            // chunk cannot change while it is being split.
            synchronized (byteLinkedList) {
                if (byteLinkedList.size() > 0) {
                    int buffCapacity = buffer.capacity();
                    int buffRemain = buffer.remaining();
                    if (buffCapacity <= 0 || buffRemain <= 0) {
                        return ret;
                    }
                    byte[] byt = byteLinkedList.get(0);
                    if (buffRemain >= byt.length) {
                        buffer.put(byt);
                        byteLinkedList.removeFirst();
                        ret = byt.length;
                        if(QuicLogger.LOG_DEBUG){
                            QuicLogger.log(TAG, String.format("QUIC_EVENT_READ_DATA consume all  %d", ret));
                        }
                    } else {
                        // 缓冲区不足，拆分数据，剩余部分放回队首
                        byte[] byt0 = new byte[buffRemain];
                        System.arraycopy(byt, 0, byt0, 0, buffRemain);
                        byte[] byt1 = new byte[byt.length - buffRemain];
                        System.arraycopy(byt, buffRemain, byt1, 0, byt.length - buffRemain);
                        buffer.put(byt0);
                        byteLinkedList.removeFirst();
                        byteLinkedList.addFirst(byt1);
                        ret = buffRemain;
                        if(QuicLogger.LOG_DEBUG){
                            QuicLogger.log(TAG, String.format("QUIC_EVENT_READ_DATA consume splice %d, retain %d ", buffRemain, byt.length - buffRemain));
                        }
                    }
                    // The list was changed in place, so this only maps the key to the same list
                    // again.
                    mReadList.replace(streamId, byteLinkedList);
                }
            }
        } catch (Exception e) {
            // Exceptions are logged and swallowed, and the method then returns whatever ret holds.
            QuicLogger.mquic(TAG, "quic read exception");
        }
        return ret;
    }

    @Override
    public boolean isConnected() {
        return mQuicClient != null && mQuicClient.isConnected();
    }

    @Override
    public void readyForNextRead(int streamId) {
        // Fires onReadable again while chunks remain, so a consumer that read one chunk is
        // prompted for the next.
        LinkedList<byte[]> byteLinkedList = mReadList.get(streamId);
        if (byteLinkedList != null && byteLinkedList.size() > 0) {
            mCallback.onReadable(streamId);
        }
    }

    @Override
    public String getWaterFullInfo(int streamId) {
        if (mQuicClient == null) {
            return null;
        }
        // A one-byte result is treated as an error code: it is reported to the monitor and null is
        // returned. A longer result is decoded as text with the platform default charset.
        byte[] monitorData = mQuicClient.getMquicMonitorData(streamId);
        if (monitorData == null) {
            return null;
        } else if (monitorData.length == 1) {
            Monitor.getInstance().pv4(0L, "mquic_waterfull_error", 0, 5, monitorData[0], 10, 10, 0, "", "", 100);
            return null;
        }
        return new String(monitorData);
    }

    @Override
    public String getHandshakeInfo() {
        if (mQuicClient == null) {
            return null;
        }
        // Same convention as the monitor data: a one-byte result is an error code, anything longer
        // is text.
        byte[] handshakeData = mQuicClient.getMquicHandshakeData();
        if (handshakeData == null) {
            return null;
        } else if (handshakeData.length == 1) {
            Monitor.getInstance().pv4(0L, "mquic_handshake_error", 0, 5, handshakeData[0], 10, 10, 0, "", "", 100);
            return null;
        }
        return new String(handshakeData);
    }

    @Override
    public JSONObject getHandshakeTrace() {
        if (mQuicClient == null) {
            return null;
        }
        try {
            // Later calls return the cached object, so trace timestamps recorded after the first
            // successful build are not merged in. Any parse or native failure yields null.
            if (mHandShakeTrace == null) {
                byte[] handshakeTrace = mQuicClient.getMquicHandshakeTrace();
                if (handshakeTrace == null || handshakeTrace.length == 0) {
                    return null;
                }
                mHandShakeTrace = new JSONObject(new String(handshakeTrace));
                for (Map.Entry<String, Long> entry : traceData.entrySet()) {
                    mHandShakeTrace.put(entry.getKey(), entry.getValue());
                }
            }
            return mHandShakeTrace;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return null;
        }

    }

    private void storeRespData(int streamId, byte[] data, int len) {
        // With no callback or no client, incoming data is dropped, because nobody could be told it
        // is readable.
        if (mCallback == null) {
            return;
        }
        if (mQuicClient == null) {
            return;
        }
        if (mReadList == null) {
            return;
        }
        if (QuicLogger.LOG_DEBUG) {
            QuicLogger.log(TAG, "QUIC_EVENT_READ_DATA processRead " + len);
        }
        LinkedList<byte[]> byteLinkedList = mReadList.get(streamId);
        // The queue is created on first data for a stream. The chunk is appended under the list's
        // lock and the list is put back before notifying, so read finds it. The len argument is
        // used only for logging.
        if (byteLinkedList == null) {
            byteLinkedList = new LinkedList<byte[]>();
        }
        synchronized (byteLinkedList) {
            byteLinkedList.add(data);
        }
        mReadList.put(streamId, byteLinkedList);
        mCallback.onReadable(streamId);
    }

    @Override
    public void close() throws IOException {
        // Closes only the native connection; the queued read and write buffers are left untouched
        // here.
        QuicLogger.mquic(TAG, "java -> close, cid: " + mCid);
        if (mQuicClient != null) {
            mQuicClient.closeConn();
        }
    }

    /**
     * Static handler for events that are not tied to a connection. The work runs later through
     * ExecutorTask, off the calling thread. Event 200 logs the data as text, and 201 uses the data
     * text as a metric name tagged with extTags and device info, ignoring any failure.
     */
    public static void onReceiveQuicGlobalEvent(final int eventType, final int param, final byte[] data, final int len, final HashMap<String, String> extTags) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                switch (eventType) {
                    case 200:
                        QuicLogger.mquic(TAG, new String(data));
                        break;
                    case 201:
                        try {
                            MetricMonitorService service = new MetricMonitorService(390, NVLinker.getContext(), NVLinker.getUnionID());
                            for (Map.Entry<String, String> entry : extTags.entrySet()) {
                                service.addTags(entry.getKey(), entry.getValue());
                            }
                            String manufacture = Build.MANUFACTURER;
                            String sdkVersion = String.valueOf(Build.VERSION.SDK_INT);
                            service.addTags("manufacturer", manufacture);
                            service.addTags("os", sdkVersion);
                            service.addTags("network_status", String.valueOf(NetworkUtils.isNetworkConnected()));
                            service.addValues(new String(data), new ArrayList<>(
                                    Collections.nCopies(1, 1f))).send();
                        } catch (Throwable ignored) {
                        }
                        break;
                    default:
                        QuicLogger.log(TAG, "QUIC_EVENT_OTHER>>>" + eventType);
                        break;
                }
            }
        };
        ExecutorTask.getInstance().schedule(runnable);
    }

    /**
     * mquic io 线程回调
     *
     * @param eventType 事件类型
     * @param param     根据事件定义
     * @param data      数据
     * @param len       数据长度
     */
    @Override
    public void onReceiveQuicEvent(final int eventType, final int param, final byte[] data, final int len) {
        // param means something different for each event: an error code for 100, a stream id for
        // 103, 104 and 105, and an accept flag for 107.
        switch (eventType) {
            // The connect failure is reported first. The version negotiation code then clears the
            // global version flag, and the data is parsed as an integer for the metric, with parse
            // failures ignored.
            case 100: // QUIC_EVENT_CONN_ERROR
                QuicLogger.log(TAG, "QUIC_EVENT_CONN_ERROR " + eventType);
                if (mCallback != null) {
                    mCallback.onConnectFailed(new ConnectException("quic connect err."));
                }

                if (param == NGTCP2_ERR_RECV_VERSION_NEGOTIATION) {
                    MQuicManager.setQuicVersionOk(false);
                }
                try {
                    Monitor.getInstance().pv4(0L, "mquic_connect", 0, 5, param, 10, 10, Integer.parseInt(new String(data)), "", "", 100);
                } catch (Exception e) {
                }
                break;
            // Records the a03 timestamp and takes the connection id from data. The callback is
            // told before the monitoring, which is deferred to ExecutorTask so it does not hold up
            // the io thread.
            case 101: // 连接建立成功
                try {
                    traceData.put("a03", System.currentTimeMillis());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    mCid = new String(data);
                } catch (Exception e) {
                }
                if (mCallback != null) {
                    mCallback.onConnectSuccess(mCid);
                }
                Runnable createdRunnable = new Runnable() {
                    @Override
                    public void run() {
                try{
                        QuicLogger.mquic(TAG, "quic connect success dcid " + mCid);
                        Monitor.getInstance().pv4(0L, "mquic_connect", 0, 5, 200, 10, 10, param, "", "", 100);
                    } catch (Exception e) {
                }
                    }
                };
                ExecutorTask.getInstance().schedule(createdRunnable);
                break;
            // A closed connection is reported through onConnectFailed, so the consumer handles it
            // the same way as a failed connect.
            case 102: // 连接关闭
                if (mCallback != null) {
                    mCallback.onConnectFailed(new ConnectException("quic connect closed."));
                }
                try {
                    QuicLogger.mquic(TAG, "quic connect closed dcid " + new String(data));
                    Monitor.getInstance().pv4(0L, "mquic_closed", 0, 5, param, 10, 10, 10, "", "", 100);
                } catch (Exception e) {
                }
                break;
            // param is the stream id. Storing the data and notifying go through the read executor
            // when it is enabled, which keeps arrival order per connection.
            case 103: // QUIC_EVENT_READ_DATA
                Runnable runnableRead = new Runnable() {
                    @Override
                    public void run() {
                        storeRespData(param, data, len);
                        if (QuicLogger.LOG_DEBUG) {
                            QuicLogger.debugNetLog("###pkg### read-> streamID: " + param);
                            QuicLogger.log(TAG, "QUIC_EVENT_READ_DATA " + eventType + ", param: " + param);
                        }
                    }
                };

                if (MQuicConfig.switchSocketCb && executorRead != null) {
                    executorRead.execute(runnableRead);
                } else {
                    runnableRead.run();
                }

                break;
            // param is the stream id whose parked remainder is drained by onStreamWritable.
            case 105: // QUIC_EVENT_STREAM_WRITABLE
                Runnable runnableWrite = new Runnable() {
                    @Override
                    public void run() {
                        onStreamWritable(param);
                        if (QuicLogger.LOG_DEBUG) {
                            QuicLogger.log(TAG, "QUIC_EVENT_STREAM_WRITABLE " + eventType + " stream_id " + param);
                        }
                    }
                };
                if (MQuicConfig.switchSocketCb && executorWrite != null) {
                    executorWrite.execute(runnableWrite);
                } else {
                    runnableWrite.run();
                }


                break;
            // The queue is removed only when it is empty, so a stream that closes with unread data
            // keeps it readable. The handler runs on the read executor, after any earlier data
            // events for this connection.
            case 104: // QUIC_EVENT_STREAM_CLOSED
                Runnable runnableStreamClose = new Runnable() {
                    @Override
                    public void run() {
                        if (QuicLogger.LOG_DEBUG) {
                            QuicLogger.log(TAG, "QUIC_EVENT_STREAM_CLOSED " + eventType + " stream_id " + param);
                        }
                        LinkedList<byte[]> byteLinkedList = mReadList.get(param);
                        if (byteLinkedList != null && byteLinkedList.size() == 0) {
                            mReadList.remove(param);
                            if(QuicLogger.LOG_DEBUG){
                            QuicLogger.log(TAG, String.format("QUIC_EVENT_READ_DATA free key  %d", param));
                            }
                        }
                        if(QuicLogger.LOG_DEBUG){
                        QuicLogger.log(TAG, String.format("QUIC_EVENT_READ_DATA active key  %d", mReadList.size()));
                        }
                    }
                };
                if (MQuicConfig.switchSocketCb && executorRead != null) {
                    executorRead.execute(runnableStreamClose);
                } else {
                    runnableStreamClose.run();
                }

                break;
            // param equal to 1 means the early data was accepted; any other value is reported as
            // rejected.
            case 107: // QUIC_EVENT_EARLY_DATA_ACCEPTED
                if (QuicLogger.LOG_DEBUG) {
                    QuicLogger.log(TAG, "Early data QUIC_EVENT_EARLY_DATA_ACCEPTED " + eventType + " accepted " + param);
                }
                if (mCallback != null) {
                    mCallback.onEarlyDataAccepted(param == 1);
                }
                break;
            default:
                QuicLogger.log(TAG, "QUIC_EVENT_OTHER>>>" + eventType);
                break;
        }
    }
}
