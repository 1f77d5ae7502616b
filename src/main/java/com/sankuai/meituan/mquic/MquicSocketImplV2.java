/*
 * Adapts an asynchronous QUIC client to the socket-style SocketKitDelegate interface. connect
 * creates an MQuicAsyncClient that reports back through onReceiveQuicEvent. write opens a new
 * stream for each buffer and parks any unsent tail in mWriteList until a writable event drains it.
 * Incoming data is queued per stream in mReadList and announced to the Callback through a handler
 * thread, which also processes stream-closed events. read, write and the info getters depend on
 * connect having created mQuicClient first, and timing marks from traceData are merged into the
 * handshake trace JSON.
 */
package com.sankuai.meituan.mquic;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.dianping.monitor.impl.MetricMonitorService;
import com.dianping.nvtunnelkit.core.ExecutorTask;
import com.dianping.nvtunnelkit.core.HandlerThreadPool;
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
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

/**
 * socket <-> callback <-> mquicAsyncClient
 */
public class MquicSocketImplV2 implements SocketKitDelegate, MQuicAsyncClient.QuicEventCallback, Handler.Callback {

    private static final String TAG = "MQuicSocketImpl";

    /**
     * Per-stream FIFO of received chunks, keyed by stream id: storeRespData appends to it, read
     * consumes from the head, and handleMessage drops a stream's entry only if its queue is empty
     * when the close message arrives.
     */
    private final ConcurrentHashMap<Integer, ConcurrentLinkedDeque<byte[]>> mReadList = new ConcurrentHashMap<>();
    /**
     * Unsent remainder of each stream's write, keyed by stream id; write stores it and
     * onStreamWritable shrinks or removes it.
     */
    private ConcurrentHashMap<Long, byte[]> mWriteList = new ConcurrentHashMap<>();
    /**
     * Connection id text taken from the connection-opened event; it is passed to onConnectSuccess
     * and used in close logging.
     */
    private String mCid = null;

    /**
     * Handler message code for a closed stream; the stream id travels in arg1, while readable
     * messages use the stream id itself as the code.
     */
    private static final int MSG_MQUIC_STREAM_CLOSED = -10;
    /**
     * A connection error whose param equals either of these codes marks QUIC as unusable at
     * version level in onReceiveQuicEvent.
     */
    private static final int NGTCP2_ERR_RECV_VERSION_NEGOTIATION = -229;
    private static final int NGTCP2_ERR_RECV_TRANSPORT_DISABLED = -999;

    /**
     * Wall-clock marks: a01 at connect entry, a02 before the client is created, and a03 when the
     * connection opens; they are copied into the handshake trace.
     */
    private ConcurrentHashMap<String, Long> traceData = new ConcurrentHashMap<>();

    private volatile Callback mCallback;
    private volatile MQuicAsyncClient mQuicClient;
    private volatile JSONObject mHandShakeTrace;

    private ExecutorService executorRead;
    /**
     * Runs writable-event handling off the callback thread when MQuicConfig.switchSocketCb is set;
     * with a single thread, these tasks run one after another.
     */
    private ExecutorService executorWrite;

    private HandlerThreadPool mHandlerThreadPool;

    private HandlerThreadPool.ProcessHandler mProcessHandler;


    /**
     * The handler is obtained with this as its callback, so handleMessage runs on the pooled
     * handler thread rather than on the caller's thread.
     */
    public MquicSocketImplV2() {
        executorWrite = Jarvis.newSingleThreadExecutor("mquic_write_v2", "tunnel_kit_mquic_socket_write", 60);
        mHandlerThreadPool = HandlerThreadPool.Factory.get("mquic_read_v2");
        mProcessHandler = mHandlerThreadPool.obtain(this);
    }

    @Override
    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    @Override
    public void connect(long netHandle, SocketAddress socketAddress) throws IOException {
        connect(netHandle, socketAddress, null);
    }

    @Override
    public void connect(long netId, SocketAddress socketAddress, ByteBuffer earlyData) throws IOException {
        if (QuicLogger.LOG_DEBUG) {
            Log.d(TAG, "quic connect");
        }

        traceData.put("a01", System.currentTimeMillis());

        if (socketAddress instanceof InetSocketAddress) {
            String ip = Utils.getAddressIp(socketAddress);
            int port = ((InetSocketAddress)socketAddress).getPort();

            traceData.put("a02", System.currentTimeMillis());

            mQuicClient = new MQuicAsyncClient(this);
            byte[] data = null;
            if (earlyData != null) {
                data = earlyData.array();
            }
            mQuicClient.startConnecion(ip, port, data);
        }
    }

    @Override
    public int write(ByteBuffer byteBuffer) throws IOException {
        if (mQuicClient == null) {
            uploadWriteErrorAndThrow("quic write error with null quic client");
        }
        long streamId = mQuicClient.createStream();
        if (streamId < 0) {
            uploadWriteErrorAndThrow("quic write error with invalid streamId");
        }
        byte[] data = byteBuffer.array();
        int remainingSize = data.length;
        int totalLen = 0;
        while (true) {
            int copyLen = mQuicClient.write(streamId, data, data.length, true);
            if (copyLen < 0) {
                uploadWriteErrorAndThrow("quic write error with except len");
            }
            totalLen += copyLen;
            remainingSize = remainingSize - copyLen;
            byte[] tempRemains = new byte[remainingSize];
            System.arraycopy(data, copyLen, tempRemains, 0, tempRemains.length);
            data = tempRemains;
            if (!mQuicClient.canWrite(streamId)) {
                break;
            }
            if (remainingSize <= 0) {
                break;
            }
        }
        if (remainingSize > 0) {
            if (QuicLogger.LOG_DEBUG) {
                QuicLogger.log(TAG, "store buff with streamId " + streamId);
            }
            // The tail is stored before canWrite is checked again, so a writable event that
            // arrives in between finds the data. If the stream is already writable, the tail is
            // drained at once.
            mWriteList.put(streamId, data);
            if (mQuicClient.canWrite(streamId)) {
                onStreamWritable(streamId);
            }
        }
        return (int) streamId;
    }

    /**
     * Sends one MQUIC_WRITE_ERROR metric tagged with the reason, then throws, so every write
     * failure reaches the caller as IOException.
     */
    private void uploadWriteErrorAndThrow(String reason) throws IOException{
        //mquic write exception
        MetricMonitorService monitor = new MetricMonitorService(390, NVLinker.getContext(), NVLinker.getUnionID());
        monitor.addTags("reason", reason);
        monitor.addValues("MQUIC_WRITE_ERROR", new ArrayList<>(Collections.nCopies(1, 1F))).send();

        throw new IOException(reason);
    }

    /**
     * streamId可写，继续尝试发送剩余的数据
     */
    private synchronized void onStreamWritable(long streamId) {
        if (mWriteList != null && mWriteList.containsKey(streamId)) {
            if (QuicLogger.LOG_DEBUG) {
                QuicLogger.log(TAG, "do stream writable " + streamId);
            }
            byte[] data = mWriteList.get(streamId);
            int totalLen = data.length;
            int pushLen = 0;
            while (true) {
                int writeLen = mQuicClient.write(streamId, data, data.length, true);
                if (writeLen < 0) {
                    break;
                }
                pushLen += writeLen;
                int remainingSize = totalLen - pushLen;
                byte[] tempRemains = new byte[remainingSize];
                System.arraycopy(data, writeLen, tempRemains, 0, tempRemains.length);
                data = tempRemains;
                if (!mQuicClient.canWrite(streamId)) {
                    break;
                }
                if (remainingSize <= 0) {
                    break;
                }
            }
            if (totalLen - pushLen > 0) {
                mWriteList.replace(streamId,data);
            } else {
                mWriteList.remove(streamId);
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private int read(ByteBuffer buffer, ConcurrentLinkedDeque<byte[]> backQueue) {
        int buffSize = buffer.capacity();
        int remaining = buffer.remaining();

        if (buffSize <= 0 || remaining <= 0) {
            return -1;
        }

        while (remaining > 0 &&  backQueue.size() > 0) {
            byte[] temp = backQueue.getFirst();
            if (remaining >= temp.length) {
                buffer.put(temp);
                backQueue.removeFirst();
                if (QuicLogger.LOG_DEBUG) {
                    QuicLogger.log(TAG, String.format("QUIC_EVENT_READ_DATA consume all  %d", temp.length));
                }
            } else {
                buffer.put(temp, 0, remaining);
                byte[] remainingData = new byte[temp.length - remaining];
                System.arraycopy(temp, remaining, remainingData, 0, temp.length - remaining);
                backQueue.removeFirst();
                backQueue.addFirst(remainingData);
                if (QuicLogger.LOG_DEBUG) {
                    QuicLogger.log(TAG, String.format("QUIC_EVENT_READ_DATA consume splice %d, retain %d ", remaining, (temp.length - remaining)));
                }
            }
            remaining = buffer.remaining();
        }
        return buffer.position();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public int read(ByteBuffer buffer, int streamId) throws IOException {
        if (mQuicClient == null) {
            return -1;
        }

        int result = -1;

        try {
            ConcurrentLinkedDeque<byte[]> refQueue = mReadList.get(streamId);
            if (refQueue == null) {
                return -1;
            }

            if (refQueue.size() > 0) {
                result = read(buffer, refQueue);
                // This puts back the same queue instance that read already drained in place.
                mReadList.replace(streamId, refQueue);
            }
        } catch (Exception e) {
            QuicLogger.mquic(TAG, "quic read exception");
        }
        return result;
    }

    @Override
    public boolean isConnected() {
        return mQuicClient != null && mQuicClient.isConnected();
    }

    @Override
    public void readyForNextRead(int streamId) {
        ConcurrentLinkedDeque<byte[]> refQueue = mReadList.get(streamId);
        if (refQueue == null) {
            return;
        }

        if (refQueue.size() > 0) {
            mProcessHandler.removeMessages(streamId);
            Message msg = mProcessHandler.obtainMessage(streamId);
            mProcessHandler.sendMessage(msg);
        }
    }

    @Override
    public String getWaterFullInfo(int stremaId) {
        if (mQuicClient == null) {
            return null;
        }

        byte[] waterFullInfo = mQuicClient.getMquicMonitorData(stremaId);
        if (waterFullInfo == null) {
            return null;
        }

        if (waterFullInfo.length == 1) {
            Monitor.getInstance().pv4(0, "mquic_waterfull_error", 0, 5, waterFullInfo[0],10, 10,0,"","",100);
            return null;
        }
        return new String(waterFullInfo);
    }

    @Override
    public String getHandshakeInfo() {
        if (mQuicClient == null) {
            return null;
        }

        byte[] handShakeInfo = mQuicClient.getMquicHandshakeData();
        if (handShakeInfo == null) {
            return null;
        }

        if (handShakeInfo.length == 1) {
            Monitor.getInstance().pv4(0, "mquic_handshake_error", 0, 5, handShakeInfo[0],10, 10,0,"","",100);
            return null;
        }
        return new String(handShakeInfo);
    }


    @Override
    public JSONObject getHandshakeTrace() {
        if (mQuicClient == null) {
            return null;
        }

        try {
            if (mHandShakeTrace == null) {
                byte[] handShakeTrace = mQuicClient.getMquicHandshakeTrace();
                if (handShakeTrace != null && handShakeTrace.length != 0) {
                    mHandShakeTrace = new JSONObject(new String(handShakeTrace));
                    Iterator<Map.Entry<String, Long>> iterator = traceData.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, Long> entry = iterator.next();
                        mHandShakeTrace.put(entry.getKey(), entry.getValue());
                    }
                } else {
                    return null;
                }
            }
            return mHandShakeTrace;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void storeRespData(int streamId, byte[] data, int dataLen) {
        if (mCallback == null || mQuicClient == null || mReadList == null) {
            return;
        }

        if (QuicLogger.LOG_DEBUG) {
            QuicLogger.log(TAG, "QUIC_EVENT_READ_DATA processRead " + dataLen);
        }

        ConcurrentLinkedDeque<byte[]> refQueue = mReadList.get(streamId);
        if (refQueue == null) {
            refQueue = new ConcurrentLinkedDeque<>();
        }
        refQueue.add(data);
        mReadList.put(streamId, refQueue);
    }

    @Override
    public void close() throws IOException {
        QuicLogger.mquic(TAG,"java -> close, cid: " + mCid);

        mHandlerThreadPool.release(mProcessHandler);

        if (mQuicClient != null) {
            mQuicClient.closeConn();
        }
    }


    /**
     * Called with connection-independent events and runs the work on ExecutorTask. Type 200 logs
     * data as text. Type 201 sends a metric named by data, tagged with every extra1 entry plus
     * manufacturer, SDK level and network state, and ignores any failure there. Other types are
     * only debug-logged.
     */
    public static void onReceiveQuicGlobalEvent(final int event_type, int param, final byte[] data, int dataLen, final HashMap<String, String> extra1) {
        Runnable runnable = new Runnable() {

            @Override
            public void run() {

                switch (event_type) {
                    case 200: // global log
                        QuicLogger.mquic(TAG, new String(data));
                        break;
                    case 201: // global error
                        try {
                            MetricMonitorService msg = new MetricMonitorService(390, NVLinker.getContext(), NVLinker.getUnionID());
                            Iterator<Map.Entry<String, String>> iterator = extra1.entrySet().iterator();
                            while (iterator.hasNext()) {
                                Map.Entry<String, String> entry = iterator.next();
                                msg.addTags(entry.getKey(), entry.getValue());
                            }

                            String manufacturer = Build.MANUFACTURER;
                            String oSVersion = String.valueOf(Build.VERSION.SDK_INT);
                            msg.addTags("manufacturer", manufacturer);
                            msg.addTags("os", oSVersion);
                            msg.addTags("network_status", String.valueOf(NetworkUtils.isNetworkConnected()));
                            msg.addValues(new String(data), new ArrayList<>(Collections.nCopies(1, 1F))).send();
                        } catch (Throwable e) {

                        }
                        break;
                    default:
                        QuicLogger.log(TAG, "QUIC_EVENT_OTHER>>>" + event_type);
                        break;
                }
            }
        };

        ExecutorTask.getInstance().schedule(runnable);

    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onReceiveQuicEvent(final int event_type, final int param, final byte[] data, int dataLen) {
        switch (event_type) {

            case 100: // QUIC_EVENT_CONN_ERROR

                QuicLogger.log(TAG, "QUIC_EVENT_CONN_ERROR " + event_type);
                if (mCallback != null) {
                    mCallback.onConnectFailed(new ConnectException("quic connect err."));
                }

                // A version-level failure turns QUIC off through MQuicManager, so later
                // connections do not retry it.
                if (param == NGTCP2_ERR_RECV_VERSION_NEGOTIATION || param == NGTCP2_ERR_RECV_TRANSPORT_DISABLED) {
                    //版本级别的失败，后续不再尝试
                    MQuicManager.setQuicVersionOk(false);
                }
                try {
                    // data is expected to hold a numeric request id; if parsing fails, the monitor
                    // report is skipped silently.
                    String requestId = new String(data);
                    Monitor.getInstance().pv4(0, "mquic_connect", 0, 5, param, 10, 10, Integer.parseInt(requestId), "", "", 100);
                } catch (Exception e) {
                }
                break;
            case 101: // connection opened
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
            case 102: // connection closed
                if (mCallback != null) {
                    mCallback.onConnectFailed(new ConnectException("quic connect closed."));
                }
                try {
                    String dcid = new String(data);
                    QuicLogger.mquic(TAG, "quic connect closed dcid " + dcid);
                    Monitor.getInstance().pv4(0, "mquic_closed", 0, 5, param, 10, 10, 10, "", "", 100);
                } catch (Exception e) {

                }
                break;
            case 104: // QUIC_EVENT_STREAM_CLOSED
                //跨线程，使用handler转线程
                Message msgClose = mProcessHandler.obtainMessage(MSG_MQUIC_STREAM_CLOSED);
                msgClose.arg1 = param;
                mProcessHandler.sendMessage(msgClose);
                break;
            case 103: // QUIC_EVENT_READ_DATA
                storeRespData(param, data, dataLen);

                // handleMessage checks the queue when it runs, so collapsing earlier pending
                // messages for this stream into one loses no data.
                mProcessHandler.removeMessages(param);
                Message msg = mProcessHandler.obtainMessage(param);
                mProcessHandler.sendMessage(msg);
                break;
            case 105: // QUIC_EVENT_STREAM_WRITABLE
                // If the switch is on, draining moves to the write executor; otherwise it runs on
                // the event thread. Either path goes through the synchronized onStreamWritable.
                if (MQuicConfig.switchSocketCb && executorWrite != null) {
                    executorWrite.execute(new Runnable() {
                        @Override
                        public void run() {
                            onStreamWritable(param);
                            if (QuicLogger.LOG_DEBUG) {
                                QuicLogger.log(TAG, "QUIC_EVENT_STREAM_WRITABLE " + event_type + " stream_id " + param);
                            }
                        }
                    });
                } else {
                    onStreamWritable(param);
                    if (QuicLogger.LOG_DEBUG) {
                        QuicLogger.log(TAG, "QUIC_EVENT_STREAM_WRITABLE " + event_type + " stream_id " + param);
                    }
                }
                break;
            case 107: // QUIC_EVENT_EARLY_DATA_ACCEPTED
                if (QuicLogger.LOG_DEBUG) {
                    QuicLogger.log(TAG, "Early data QUIC_EVENT_EARLY_DATA_ACCEPTED " + event_type + " accepted " + param );
                }
                if (mCallback != null) {
                    mCallback.onEarlyDataAccepted(param == 1);
                }
                break;
            default:
                QuicLogger.log(TAG, "QUIC_EVENT_OTHER>>>" + event_type);
                break;
        }
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        if (msg.what == MSG_MQUIC_STREAM_CLOSED) {
            if (QuicLogger.LOG_DEBUG) {
                QuicLogger.log(TAG, "QUIC_EVENT_STREAM_CLOSED  stream_id " + msg.arg1);
            }
            ConcurrentLinkedDeque<byte[]> refQueue = mReadList.get(msg.arg1);
            if (refQueue == null) {
                return true;
            }
            if (refQueue.size() == 0) {
                mReadList.remove(msg.arg1);
                if (QuicLogger.LOG_DEBUG) {
                    QuicLogger.log(TAG, String.format("QUIC_EVENT_READ_DATA free key  %d", msg.arg1));
                }
            } else {
                if (QuicLogger.LOG_DEBUG) {
                    QuicLogger.log(TAG, String.format("QUIC_EVENT_READ_DATA free key err %d dataList size %d", msg.arg1, refQueue.size()));
                }
            }
            if (QuicLogger.LOG_DEBUG) {
                QuicLogger.log(TAG, String.format("QUIC_EVENT_READ_DATA active key  %d", mReadList.size()));
            }
            return true;
        } else {
            ConcurrentLinkedDeque<byte[]> refQueue = mReadList.get(msg.what);
            if (refQueue == null) {
                return true;
            }
            if (refQueue.size() > 0) {
                mCallback.onReadable(msg.what);
            }
        }
        return true;
    }
}
