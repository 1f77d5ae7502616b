/*
 * Wraps one native QUIC client, identified by the long handle that nativeInitQuicClient returns,
 * and exposes connect, stream, read, write and diagnostics calls on it. startConnecion must run
 * first. Each call that uses the handle returns false, -1 or null while the handle is 0, which is
 * the case before a connection starts, after a failed native init and after closeConn. Those calls
 * are synchronized on the client, so they run one at a time, and closeConn cannot clear the handle
 * partway through another call. Native code reports events through processQuicEvent to the
 * constructor's callback. Static helpers set up native logging and a key-value store named mquic.
 */
package com.sankuai.meituan.mquic;

import com.meituan.android.cipstorage.CIPStorageCenter;

import dianping.com.nvlinker.NVLinker;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.HashMap;

public class MQuicAsyncClient {
  private static final String TAG = "MQuicAsyncClient";
  // 连接建立失败
  private static final int QUIC_EVENT_CONN_ERROR = 100;
  // 连接成功
  private static final int QUIC_EVENT_CONN_SUCCESS = 101;
  // 连接关闭
  private static final int QUIC_EVENT_CONN_CLOSED = 102;
  // stream关闭
  private static final int QUIC_EVENT_STREAM_CLOSED = 104;
  /**
   * These private copies hold the same values as the public constants in QuicEventCallback, so
   * changing one set without the other makes them disagree.
   */
  private static final int QUIC_EVENT_READ_DATA = 103;
  private static final int QUIC_EVENT_STREAM_WRITABLE = 105;
  private static final int QUIC_EVENT_LOG = 200;
  private static final int QUIC_EVENT_CUSTOM_REPORT = 201;
  private static final int QUIC_EVENT_CONN_MIGRATE = 106;
  private static final int QUIC_EVENT_EARLY_DATA_ACCEPTED = 107;

  /**
   * QUIC连接事件回调
   */
  public interface QuicEventCallback {
    /**
     * Runs on whatever thread calls processQuicEvent, which passes its arguments through
     * unchanged; the int streamID here differs from the long ids used by write and createStream.
     */
    void onReceiveQuicEvent(int streamID, int event, byte[] data, int dataLength);

    // 连接建立失败
    public static final int QUIC_EVENT_CONN_ERROR = 100;
    // 连接成功
    public static final int QUIC_EVENT_CONN_SUCCESS = 101;
    // 连接关闭
    public static final int QUIC_EVENT_CONN_CLOSED = 102;
    // stream关闭
    public static final int QUIC_EVENT_STREAM_CLOSED = 104;
    public static final int QUIC_EVENT_READ_DATA = 103;
    public static final int QUIC_EVENT_STREAM_WRITABLE = 105;
    public static final int QUIC_EVENT_LOG = 200;
    public static final int QUIC_EVENT_CUSTOM_REPORT = 201;
    public static final int QUIC_EVENT_CONN_MIGRATE = 106;
    public static final int QUIC_EVENT_EARLY_DATA_ACCEPTED = 107;

  }

  /**
   * Guards tasks that exeTask runs from threads other than the one in mTid; it is a separate lock
   * from the monitor that the synchronized methods take on this object.
   */
  private final Object mLock = new Object();
  private final QuicEventCallback mQuicEventCallback;
  /**
   * 0 means no client: before startConnecion, after a failed init, or after closeConn.
   */
  private volatile long mQuicClientAddr;
  /**
   * Holds -1 until the first event arrives, and no real thread id equals -1, so isQuicNativeThread
   * stays false until then.
   */
  private volatile long mTid = -1;

  static {
    // Runs once at class load, so native logging is switched on before any client exists, and only
    // when QuicLogger.LOG_DEBUG is set.
    if (QuicLogger.LOG_DEBUG) {
      nativeInitLog(true);
    }

    // Every static storage helper uses this instance; if this call throws, class initialization
    // fails and the whole class becomes unusable.
    mCipStorageCenter = CIPStorageCenter.instance(NVLinker.getContext(), "mquic");
  }

  public MQuicAsyncClient(QuicEventCallback callback) {
    mQuicEventCallback = callback;
  }

  /**
   * Each call stores a fresh handle before connecting; a 0 handle ends the call silently, so the
   * caller learns of the failure only when later calls return their sentinels.
   */
  public synchronized void startConnecion(String host, int port, byte[] uid) {
    mQuicClientAddr = nativeInitQuicClient();
    if (mQuicClientAddr == 0) {
      return;
    }
    nativeStartConnect(mQuicClientAddr, host, port, uid);
  }

  public synchronized boolean canWrite(long streamID) {
    if (mQuicClientAddr == 0)
      return false;
    return nativeCanWrite(mQuicClientAddr, streamID);
  }

  /**
   * Returns -1 with no client, otherwise whatever nativeWriteRealData returns for the first length
   * bytes of buffer.
   */
  public synchronized int write(long streamID, byte[] buffer, int length, boolean finished) {
    if (mQuicClientAddr == 0)
      return -1;
    return nativeWriteRealData(mQuicClientAddr, streamID, buffer, length, finished);
  }

  /**
   * The int streamID widens to long for the native call.
   */
  public synchronized boolean canRead(int streamID) {
    if (mQuicClientAddr == 0)
      return false;
    return nativeCanRead(mQuicClientAddr, streamID);
  }

  public static boolean is0rttCompliant() {
    return nativeIs0rttCompliant();
  }

  /**
   * Notice: 使用之前先通过canRead检查目前Stream是否有数据可以读
   * 也可以通过onReceiveQuicEvent中的QUIC_EVENT_READ_DATA获取数据可读
   */
  public synchronized int read(int streamID, byte[] buffer, int length) {
    if (mQuicClientAddr == 0)
      return -1;
    return nativeReadData(mQuicClientAddr, streamID, buffer, length);
  }

  /**
   * Fills the backing array from index 0 up to capacity, ignoring position, limit and arrayOffset,
   * so the buffer must be array-backed and writable, or array() throws. With capacity 4096 and
   * 1200 bytes read, the position becomes 1200, ready for flip(). A capacity of 0 returns -1 at
   * once. A result of 0, -1 or above capacity leaves the position unchanged.
   */
  public int read(int streamID, ByteBuffer buffer) {
    int l = buffer.capacity();
    if (l <= 0)
      return -1;
    int readBytes = read(streamID, buffer.array(), l);
    // 这里返回读取到的字节数
    if (readBytes > 0 && readBytes <= l) {
      ((Buffer) buffer).position(readBytes);
    }

    return readBytes;
  }

  private boolean isQuicNativeThread() {
    return android.os.Process.myTid() == mTid;
  }

  /**
   * The event thread runs the task inline and never waits on mLock; any other thread runs its task
   * under mLock, so those tasks run one at a time.
   */
  private void exeTask(Runnable task) {
    if (isQuicNativeThread()) {
      task.run();
    } else {
      synchronized (mLock) {
        task.run();
      }
    }
  }

  /**
   * Static, so no client instance is involved; the event, its payload and the cirInfo map go
   * straight to MQuicSocketImpl.onReceiveQuicGlobalEvent.
   */
  private static void processQuicGlobalEvent(int stream, int event, byte[] data, int dataLen, HashMap<String, String> cirInfo) {
    MQuicSocketImpl.onReceiveQuicGlobalEvent(stream, event, data, dataLen, cirInfo);
  }

  // 这个函数是被native调用的, 把QUIC事件通知给上层.
  private void processQuicEvent(int stream, int event, byte[] data, int dataLen) {
    // The first delivering thread fixes mTid; later calls from other threads leave it unchanged.
    if (mTid == -1) {
      mTid = android.os.Process.myTid();
    }
    // With a null callback, events are dropped; otherwise the callback blocks this native-calling
    // thread until it returns.
    if (mQuicEventCallback != null) {
      mQuicEventCallback.onReceiveQuicEvent(stream, event, data, dataLen);
    }
  }
  /**
   * 手动关闭连接.
   */
  public synchronized void closeConn() {
    if (mQuicClientAddr == 0)
      return;

    // The field is zeroed before the native close, so every later call sees 0 and none reaches the
    // closed handle.
    long quicClientAddr = mQuicClientAddr;
    mQuicClientAddr = 0;
    nativeCloseConn(quicClientAddr);
  }
  public synchronized long createStream() {
    if (mQuicClientAddr == 0)
      return -1;
    return nativeCreateStream(mQuicClientAddr);
  }

  public synchronized boolean isConnected() {
    if (mQuicClientAddr == 0) {
      return false;
    }
    return nativeIsConnected(mQuicClientAddr);
  }

  /**
   * fields goes to native unchanged; the result is null with no client.
   */
  public synchronized byte[] getMquicMonitorData(long fields) {
    if (mQuicClientAddr == 0)
      return null;
    return nativeGetMquicMonitorData(mQuicClientAddr, fields);
  }

  public synchronized byte[] getMquicHandshakeData() {
    if (mQuicClientAddr == 0)
      return null;
    return nativeGetMquicHandshakeData(mQuicClientAddr);
  }

  /**
   * Static and takes no handle; native code receives the whole MQuicConfig with its three nested
   * groups.
   */
  public static native void nativeSetConfig(MQuicConfig config);
  private native long nativeInitQuicClient();
  private native void nativeStartConnect(long quicClientAddr, String host, int port, byte[] uid);
  private native boolean nativeCanWrite(long quicClientAddr, long streamID);
  private native void nativeWriteData(long quicClientAddr, byte[] stringBytes, int length, boolean finished);
  private native int nativeWriteRealData(long quicClientAddr, long streamID, byte[] stringBytes, int length, boolean finished);
  private static native boolean nativeIs0rttCompliant();

  private native boolean nativeCanRead(long quicClientAddr, long streamID);
  private native int nativeReadData(long quicClientAddr, long streamID, byte[] stringBytes, int length);
  private native void nativeCloseConn(long quicClientAddr);
  private native long nativeCreateStream(long quicClientAddr);
  private native boolean nativeIsConnected(long quicClientAddr);
  private native byte[] nativeGetMquicMonitorData(long quicClientAddr, long fields);
  private native byte[] nativeGetMquicHandshakeData(long quicClientAddr);

  private native byte[] nativeGetMquicHandshakeTrace(long quicClientAddr);

  private static native void nativeInitLog(boolean b);
  public static native void nativeSetSwitch(int switchType, int openOrClose);

  /**
   * This declaration has no initializer because one would run after the static block above and
   * overwrite the instance assigned there.
   */
  private static CIPStorageCenter mCipStorageCenter;

  public static boolean storageWriteString(String key, String value) {
  return mCipStorageCenter.setString(key, value);
}

public static String storageReadString(String key)
{
// null is passed as the default, so a missing key reads back as null; storageReadData does the
// same for bytes.
return mCipStorageCenter.getString(key, null);
}

public static boolean storageWriteData(String key, byte[] data)
{
    return mCipStorageCenter.setBytes(key, data);
}

public static byte[] storageReadData(String key)
{
  return mCipStorageCenter.getBytes(key, null);

}

public static boolean storageIsExist(String key)
{
  return mCipStorageCenter.isExist(key);
  }

public static boolean storageRemove(String key)
{
  return mCipStorageCenter.remove(key);
}

  public synchronized byte[] getMquicHandshakeTrace() {
    if (mQuicClientAddr == 0)
      return null;
    return nativeGetMquicHandshakeTrace(mQuicClientAddr);
  }
}
