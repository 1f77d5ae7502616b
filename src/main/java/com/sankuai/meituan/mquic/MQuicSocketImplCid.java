/*
 * Adapts a QUIC client (MQuicAsyncClientV2) to the SocketKitDelegate socket interface, where each
 * write opens a new stream and that stream id becomes the handle for reading the reply. Outgoing
 * bytes are pushed into the stream until it stops being writable; the unsent tail is parked in
 * mWriteList and resumed when a stream-writable event arrives. Incoming data events append byte
 * chunks to a per-stream queue in mReadList and notify the callback, and read drains those queues
 * one chunk, or part of one, per call. Connection events drive the callback's success and failure
 * methods and send monitoring reports. When switchSocketCb is on at construction, read and
 * writable events run on two single-thread executors, otherwise inline. connect must run first,
 * since write, read and the info methods all need mQuicClient.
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
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;

import org.json.JSONObject;

/**
 * stream-based
 */
public class MQuicSocketImplCid implements SocketKitDelegate, MQuicAsyncClientV2.QuicEventCallback {
    private static final String TAG = "MQuicSocketImplCid";
    /**
     * Compared against the param of a connection-error event; a match marks the QUIC version as
     * not OK through MQuicManager.
     */
    private static final int NGTCP2_ERR_RECV_VERSION_NEGOTIATION = -0xe5;
    private volatile SocketKitDelegate.Callback mCallback;
    /**
     * Assigned by connect only for an InetSocketAddress; it stays null before that, and every
     * public method checks it before use.
     */
    private volatile MQuicAsyncClientV2 mQuicClient;
    /**
     * Both executors exist only if switchSocketCb was true at construction; when they are null,
     * events run inline on the calling thread.
     */
    private ExecutorService executorRead;
    private ExecutorService executorWrite;
    /**
     * Filled lazily by getHandshakeTrace and then reused for the life of this instance.
     */
    private volatile JSONObject mHandShakeTrace;


    /**
     * FIFO of received chunks per stream id; read and storeRespData lock each list object itself,
     * not the map.
     */
    private ConcurrentHashMap<Integer, LinkedList<byte[]>> mReadList = new ConcurrentHashMap<>();
    /**
     * Unsent tail of each stream's request, keyed by stream id; an entry exists only while bytes
     * are still waiting to go out.
     */
    private ConcurrentHashMap<Long, byte[]> mWriteList = new ConcurrentHashMap<>();

    /**
     * Taken from the data of the connect-success event and used in logs.
     */
    private String mCid = null;

    /**
     * Millisecond timestamps: "a01" at connect entry, "a02" before the client is built, and "a03"
     * on connect success. They are merged into the handshake trace.
     */
    private ConcurrentHashMap<String, Long> traceData = new ConcurrentHashMap<>();

    public MQuicSocketImplCid() {
        if (MQuicConfig.switchSocketCb) {
            ThreadFactory threadFactory = new ThreadFactory() {
                @Override
                public Thread newThread(final Runnable runnable) {
                    return new Thread(null, new Runnable() {
                        @Override
                        public void run() {
                            // On Android, lower values mean higher priority, so -2 runs these
                            // threads slightly ahead of the default 0.
                            android.os.Process.setThreadPriority(-2);
                            runnable.run();
                        }
                    });
                }
            };
            executorRead = Jarvis.newSingleThreadExecutor("mquic_read", threadFactory, "tunnel_kit_mquic_socket_read", 60L);
            executorWrite = Jarvis.newSingleThreadExecutor("mquic_write", threadFactory, "tunnel_kit_mquic_socket_write", 60L);
        }
    }

    @Override
    public void setCallback(SocketKitDelegate.Callback callback) {
        mCallback = callback;
    }

    @Override
    public void connect(long networkValue, SocketAddress remoteAddress) throws IOException {
        this.connect(networkValue, remoteAddress, null);
    }

    @Override
    public void connect(long networkValue, SocketAddress remoteAddress, ByteBuffer earlyData) throws IOException {
        if (QuicLogger.LOG_DEBUG) {
            Log.d(TAG, "quic connect");
        }

        // Recorded even when the address is not an InetSocketAddress and nothing else happens.
        traceData.put("a01", System.currentTimeMillis());
        //1.connect
        if (remoteAddress instanceof InetSocketAddress) {
            String host = Utils.getAddressIp(remoteAddress);
            int port = ((InetSocketAddress) remoteAddress).getPort();
            traceData.put("a02", System.currentTimeMillis());
            // Each connect replaces the previous client; the new client reports its events back
            // into onReceiveQuicEvent on this object.
            mQuicClient = new MQuicAsyncClientV2(this);
            // earlyData.array() hands over the whole backing array, ignoring position and limit; a
            // buffer without an accessible array throws here.
            mQuicClient.startConnecion(host, port, earlyData == null ? null : earlyData.array());
        }
    }

    @Override
    public int write(ByteBuffer byteBuffer) throws IOException {

        // uploadWriteErrorAndThrow always throws, so the code after it runs only with a client and
        // a valid stream.
        if (mQuicClient == null) {
            uploadWriteErrorAndThrow("quic write error with null quic client");
        }
        // A fresh stream per write; its id is also write's return value, which callers then pass
        // to read.
        long streamId = mQuicClient.createStream();
        if (streamId < 0) {
            uploadWriteErrorAndThrow("quic write error with invalid streamId");
        }
        // The whole backing array is sent, regardless of the buffer's position or limit.
        byte[] data = byteBuffer.array();
        int sendLen = data.length;
        int consume = 0;
        int remain = 0;
        byte[] buff = data;
        byte[] newBuff = null;

        // Example: 1000 bytes, and the first write accepts 600. Then consume is 600, remain is
        // 400, and newBuff holds bytes 600 to 999. If the stream is still writable, the next pass
        // writes those 400; otherwise the loop breaks and newBuff is stored.
        while (true) {
            int len = mQuicClient.write(streamId, buff, buff.length, true);
            //如果返回长度为负数，就算异常，退出
            if (len < 0) {
                uploadWriteErrorAndThrow("quic write error with except len");
            }
            consume += len;
            remain = sendLen - consume;
            newBuff = new byte[remain];   //长度为剩余长度的新byte数组
            System.arraycopy(buff, len, newBuff, 0, remain);
            //判断是否足够，可以写，可以继续写，否则放到队列等待回调
            boolean canWrite = mQuicClient.canWrite(streamId);
            if (canWrite && remain > 0) {
                //循环写
                buff = newBuff;
            } else {
                break;
            }
        }

        // Here newBuff holds exactly the unsent tail.
        if (remain > 0) {
            if (QuicLogger.LOG_DEBUG) {
                QuicLogger.log(TAG, "store buff with streamId " + streamId);
            }
            mWriteList.put(streamId, newBuff);
            // Covers the stream becoming writable between the loop's last check and the put, when
            // a writable event would have found no entry to resume.
            if (mQuicClient.canWrite(streamId)) {
                onStreamWritable(streamId);
            }
        }

        // The long stream id is narrowed to int because read and readyForNextRead take int ids.
        return (int) streamId;
    }

    /**
     * 此方法会抛异常，完成后跟着 throw new IOException() 即可
     */
    private void uploadWriteErrorAndThrow(String reason) throws IOException {
        // Reports a count of 1 under MQUIC_WRITE_ERROR, tagged with the reason, then throws;
        // callers depend on it never returning normally.
        MetricMonitorService monitorService = new MetricMonitorService(390, NVLinker.getContext(), NVLinker.getUnionID());
        monitorService.addTags("reason", reason);
        monitorService.addValues("MQUIC_WRITE_ERROR", new ArrayList<>(Collections.nCopies(1, 1.0f))).send();
        throw new IOException(reason);
    }

    /**
     * Synchronized so the writable-event thread and write's direct call cannot send the same
     * stored bytes twice at once.
     */
    private synchronized void onStreamWritable(long streamId) {
        // Returns without action when nothing is pending for the stream, for example once its data
        // has been fully sent.
        if (mWriteList != null && mWriteList.containsKey(streamId)) {
            if (QuicLogger.LOG_DEBUG) {
                QuicLogger.log(TAG, "do stream writable " + streamId);
            }
            byte[] data = mWriteList.get(streamId);
            int sendLen = data.length;
            int consume = 0;
            int remain = 0;
            byte[] buff = data;

            while (true) {
                // Same loop as write, except that a negative length stops quietly and keeps the
                // remaining bytes for the next writable event instead of throwing.
                int len = mQuicClient.write(streamId, buff, buff.length, true);
                //如果返回长度为负数，就算异常，退出
                if (len < 0) {
                    break;
                }
                consume += len;
                remain = sendLen - consume;
                byte[] newBuff = new byte[remain];   //长度为剩余长度的新byte数组
                System.arraycopy(buff, len, newBuff, 0, remain);
                //判断是否足够，可以写，可以继续写，否则放到队列等待回调
                boolean canWrite = mQuicClient.canWrite(streamId);
                if (canWrite && remain > 0) {
                    //循环写
                    buff = newBuff;
                } else {
                    // buff must carry the unsent tail on exit so the replace below stores it.
                    buff = newBuff;
                    break;
                }
            }

            // Example: 400 stored bytes with 250 accepted leaves 150; those replace the entry and
            // wait for the next writable event.
            if (sendLen - consume > 0) {       //未写完的部分留待下次可写时再发送
                mWriteList.replace(streamId, buff);
            } else {
                mWriteList.remove(streamId);
            }
        }
    }

    /**
     * Returns -1 when there is no client, no queue for the stream, or an empty queue. Otherwise it
     * copies at most one chunk, so callers loop or rely on readyForNextRead.
     */
    @Override
    public int read(ByteBuffer byteBuffer, int streamId) throws IOException {
        //没有连接时直接返回-1
        if (mQuicClient == null || mReadList == null) {
            return -1;
        }
        int readLen = -1;
        try {
            LinkedList<byte[]> list = mReadList.get(streamId);
            if (list == null) {
                return -1;
            }
            synchronized (list) {
                if (list.size() <= 0) {
                    return -1;
                }

                //字节buffer中包含的元素数目
                int bufferSize = byteBuffer.capacity();
                //字节buffer中剩余的元素数目
                int remaining = byteBuffer.remaining();

                // A zero-capacity or already full buffer falls through and returns -1 without
                // consuming anything.
                if (bufferSize > 0 && remaining > 0) {
                    byte[] buf = list.get(0);
                    //如果剩余>=当前的list中的当前的数组的长度
                    if (remaining >= buf.length) {
                        byteBuffer.put(buf);
                        list.removeFirst();
                        readLen = buf.length;
                        if (QuicLogger.LOG_DEBUG) {
                            QuicLogger.log(TAG, String.format("QUIC_EVENT_READ_DATA consume all  %d", readLen));
                        }
                    } else { //如果剩余容量小于当前的list中当前数组的长度
                        //取buffer的起始长度
                        byte[] b1 = new byte[remaining];
                        //从0开始，取remain的长度，放到新数组中去
                        System.arraycopy(buf, 0, b1, 0, remaining);
                        byteBuffer.put(b1);
                        if (QuicLogger.LOG_DEBUG) {
                            QuicLogger.log(TAG, String.format("QUIC_EVENT_READ_DATA consume splice %d, retain %d ", remaining, buf.length - remaining));
                        }
                        byte[] b2 = new byte[buf.length - remaining];
                        System.arraycopy(buf, remaining, b2, 0, buf.length - remaining);
                        list.removeFirst();
                        list.addFirst(b2);
                        readLen = remaining;
                    }
                    // The list was changed in place; this re-puts the same object under its key.
                    mReadList.replace(streamId, list);
                    return readLen;
                }
            }
        } catch (Exception e) {
            QuicLogger.mquic(TAG, "quic read exception");
        }
        return readLen;
    }

    @Override
    public boolean isConnected() {
        return mQuicClient != null && mQuicClient.isConnected();
    }

    @Override
    public void readyForNextRead(int streamId) {

        // read takes at most one chunk per call, so this fires onReadable again while chunks
        // remain, to drain the rest.
        LinkedList<byte[]> list = mReadList.get(streamId);
        if (list != null && list.size() > 0) {
            mCallback.onReadable(streamId);
        }
    }

    @Override
    public String getWaterFullInfo(int streamId) {
        if (mQuicClient == null) {
            return null;
        }
        // A single-byte result is an error code, sent to monitoring with null returned; longer
        // data is decoded as text in the platform charset.
        byte[] data = mQuicClient.getMquicMonitorData(streamId);
        if (data == null) {
            return null;
        }
        if (data.length == 1) { // 长度为1，表示返回值是错误码
            Monitor.getInstance().pv4(0, "mquic_waterfull_error", 0, 5, data[0], 10, 10, 0, "", "", 100);
            return null;
        }
        return new String(data);
    }

    @Override
    public String getHandshakeInfo() {
        if (mQuicClient == null) {
            return null;
        }
        byte[] data = mQuicClient.getMquicHandshakeData();
        if (data == null) {
            return null;
        }
        // Same single-byte error convention as the waterfall info above.
        if (data.length == 1) { // 长度为1，表示返回值是错误码
            Monitor.getInstance().pv4(0, "mquic_handshake_error", 0, 5, data[0], 10, 10, 0, "", "", 100);
            return null;
        }
        return new String(data);
    }

    @Override
    public JSONObject getHandshakeTrace () {
        if (mQuicClient == null) {
            return null;
        }
        try {
            // Built on the first call that gets native data; later calls return that same object,
            // so timestamps added to traceData afterwards are not merged.
            if (mHandShakeTrace == null) {
                byte[] data = mQuicClient.getMquicHandshakeTrace();
                if (data == null || data.length == 0) {
                    return null;
                }
                mHandShakeTrace = new JSONObject(new String(data));
                // Java-side timestamps overwrite any native trace keys with the same names.
                for (Map.Entry<String, Long> entry : traceData.entrySet()) {
                    mHandShakeTrace.put(entry.getKey(), entry.getValue());
                }
            }
            return mHandShakeTrace;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Appends one received chunk to the stream's queue, creating the queue on the first chunk, and
     * fires onReadable once per chunk. Without a callback or client, the data is dropped.
     */
    private void storeRespData(int streamId, byte[] data, int len) {

        if (mCallback == null || mQuicClient == null || mReadList == null) {
            return;
        }

        if (QuicLogger.LOG_DEBUG) {
            QuicLogger.log(TAG, "QUIC_EVENT_READ_DATA processRead " + len);
        }

        LinkedList<byte[]> list = mReadList.get(streamId);
        if (list == null) {
            list = new LinkedList<>();
        }
        synchronized (list) {
            list.add(data);
        }
        // Registers a newly created list; for an existing one it just re-puts the same object.
        mReadList.put(streamId, list);
        mCallback.onReadable(streamId);
    }


    @Override
    public void close() throws IOException {
        QuicLogger.mquic(TAG, "java -> close, cid: " + mCid);
        if (mQuicClient != null) {
            mQuicClient.closeConn();
        }
    }

    /**
     * Handles events not tied to one connection; all work is deferred to ExecutorTask. Event 200
     * logs data as text. Event 201 sends a metric named by data with a count of 1, tagged with
     * every extra entry plus manufacturer, SDK level and network state, and swallows any failure.
     */
    public static void onReceiveQuicGlobalEvent(final int event_type, final int param, final byte[] data, final int len, final HashMap<String, String> extra) {

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                switch (event_type) {
                    case 200: { // 日志
                        QuicLogger.mquic(TAG, new String(data));
                        break;
                    }
                    case 201: { // 采样上报
                        try {
                            MetricMonitorService monitorService = new MetricMonitorService(390, NVLinker.getContext(), NVLinker.getUnionID());

                            //extra
                            Iterator<HashMap.Entry<String, String>> iterator = extra.entrySet().iterator();
                            while (iterator.hasNext()) {
                                HashMap.Entry<String, String> entry = iterator.next();
                                String key = entry.getKey();
                                String value = entry.getValue();
                                monitorService.addTags(key, value);
                            }

                            String manufacture = Build.MANUFACTURER;
                            String osVersion = String.valueOf(Build.VERSION.SDK_INT);

                            monitorService.addTags("manufacturer", manufacture);
                            monitorService.addTags("os", osVersion);
                            monitorService.addTags("network_status", String.valueOf(NetworkUtils.isNetworkConnected()));
                            String eventName = new String(data);
                            ArrayList<Float> values = new ArrayList<>(Collections.nCopies(1, 1.0f));
                            monitorService.addValues(eventName, values).send();
                        } catch (Throwable e) {

                        }
                        break;
                    }
                    default: {
                        QuicLogger.log(TAG, "QUIC_EVENT_OTHER>>>" + event_type);
                        break;
                    }
                }
            }
        };

        ExecutorTask.getInstance().schedule(runnable);
    }

    /**
     * param changes meaning per event: an error code for 100 and 102, a stream id for 103 to 105,
     * and an accept flag for 107. data holds decimal text for 100 and the connection id for 101
     * and 102.
     */
    @Override
    public void onReceiveQuicEvent(int event_type, final int param, final byte[] data, final int len) {

        switch (event_type) {
            case 100: { // QUIC_EVENT_CONN_ERROR
                QuicLogger.log(TAG, "QUIC_EVENT_CONN_ERROR " + event_type);
                if (mCallback != null) {
                    mCallback.onConnectFailed(new ConnectException("quic connect err."));
                }
                // A version-negotiation failure disables the QUIC version globally, beyond this
                // connection.
                if (param == NGTCP2_ERR_RECV_VERSION_NEGOTIATION) {
                    MQuicManager.setQuicVersionOk(false);
                }
                try {
                    // Parsing data as an int can fail on non-numeric or null data; the failure is
                    // swallowed because the callback has already been told.
                    Monitor.getInstance().pv4(0, "mquic_connect", 0, 5, param, 10, 10, Integer.parseInt(new String(data)), "", "", 100);
                } catch (Exception e) {

                }
                break;
            }
            case 101: { // 连接成功
                try {
                    traceData.put("a03", System.currentTimeMillis());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // If decoding fails, mCid keeps its earlier value, which is null on first
                    // connect.
                    mCid = new String(data);
                } catch (Exception e) {
                }
                if (mCallback != null) {
                    // The callback runs on the event thread, while logging and monitoring are
                    // deferred to ExecutorTask.
                    mCallback.onConnectSuccess(mCid);
                }
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            QuicLogger.mquic(TAG, "quic connect success dcid " + mCid);
                            Monitor.getInstance().pv4(0, "mquic_connect", 0, 5, 200, 10, 10, param, "", "", 100);
                        } catch (Exception e) {
                        }
                    }
                };
                ExecutorTask.getInstance().schedule(runnable);
                break;
            }
            case 102: { // 连接关闭
                if (mCallback != null) {
                    // A closed connection reaches the callback as a connect failure, just like an
                    // error.
                    mCallback.onConnectFailed(new ConnectException("quic connect closed."));
                }
                try {
                    QuicLogger.mquic(TAG, "quic connect closed dcid " + new String(data));
                    Monitor.getInstance().pv4(0, "mquic_closed", 0, 5, param, 10, 10, 10, "", "", 100);
                } catch (Exception e) {

                }
                break;
            }
            case 103: { // QUIC_EVENT_READ_DATA
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        storeRespData(param, data, len);

                        if (QuicLogger.LOG_DEBUG) {
                            QuicLogger.debugNetLog("###pkg### read-> streamID: " + param);
                            QuicLogger.log(TAG, "QUIC_EVENT_READ_DATA " + event_type + ", param: " + param);
                        }
                    }
                };

                // Data and stream-closed events share the single-thread executorRead, so a close
                // is handled only after earlier data for that stream has been queued.
                if (MQuicConfig.switchSocketCb && executorRead != null) {
                    executorRead.execute(runnable);
                } else {
                    runnable.run();
                }

                break;
            }
            case 104: { // QUIC_EVENT_STREAM_CLOSED
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (QuicLogger.LOG_DEBUG) {
                            QuicLogger.log(TAG, "QUIC_EVENT_STREAM_CLOSED " + event_type + " stream_id " + param);
                        }
                        LinkedList<byte[]> list = mReadList.get(param);
                        // The queue is removed only if already drained; unread chunks stay so read
                        // can still consume them after the stream closes.
                        if (list != null && list.size() == 0) {
                            mReadList.remove(param);
                            if (QuicLogger.LOG_DEBUG) {
                                QuicLogger.log(TAG, String.format("QUIC_EVENT_READ_DATA free key  %d", param));
                            }
                        }

                        if (QuicLogger.LOG_DEBUG) {
                            QuicLogger.log(TAG, String.format("QUIC_EVENT_READ_DATA active key  %d", mReadList.size()));
                        }
                    }
                };
                if (MQuicConfig.switchSocketCb && executorRead != null) {
                    executorRead.execute(runnable);
                } else {
                    runnable.run();
                }

                break;
            }
            case 105: { // QUIC_EVENT_STREAM_WRITABLE
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        onStreamWritable(param);
                        if (QuicLogger.LOG_DEBUG) {
                            QuicLogger.log(TAG, "QUIC_EVENT_STREAM_WRITABLE " + event_type + " stream_id " + param);
                        }
                    }
                };

                // Writable events use their own executor, so resuming writes never waits behind
                // queued reads.
                if (MQuicConfig.switchSocketCb && executorWrite != null) {
                    executorWrite.execute(runnable);
                } else {
                    runnable.run();
                }

                break;
            }
            case 107: { // QUIC_EVENT_EARLY_DATA_ACCEPTED
                if (QuicLogger.LOG_DEBUG) {
                    QuicLogger.log(TAG, "Early data QUIC_EVENT_EARLY_DATA_ACCEPTED " + event_type + " accepted " + param);
                }
                if (mCallback != null) {
                    // A param of 1 means the server accepted the early data; any other value
                    // reports rejection.
                    mCallback.onEarlyDataAccepted(param == 1);
                }
                break;
            }

            default: {
                QuicLogger.log(TAG, "QUIC_EVENT_OTHER>>>" + event_type);
                break;
            }
        }
    }
}
