/*
 * Gives the same client surface as MQuicAsyncClient, but native code names each connection by the
 * String id from nativeInitQuicClientV2, with null meaning no connection. Only startConnecion and
 * closeConn are synchronized. The other calls copy the volatile mCid into a local, check that copy
 * for null and pass the same copy to native code, so closeConn cannot make the id null between the
 * check and the call. Native events reach the constructor's callback through processQuicEvent. The
 * static storage helpers share one store named mquic, created when the class loads.
 */
package com.sankuai.meituan.mquic;

import com.meituan.android.cipstorage.CIPStorageCenter;

import dianping.com.nvlinker.NVLinker;

import java.util.HashMap;

public class MQuicAsyncClientV2 {
  private static final String TAG = "MQuicAsyncClient";

  // 连接建立失败
  private static final int QUIC_EVENT_CONN_ERROR = 100;
  // 连接成功
  private static final int QUIC_EVENT_CONN_SUCCESS = 101;
  // 连接关闭
  private static final int QUIC_EVENT_CONN_CLOSED = 102;
  // stream关闭
  private static final int QUIC_EVENT_STREAM_CLOSED = 104;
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
    void onReceiveQuicEvent(int streamID, int event, byte[] data, int dataLength);

    /**
     * Same codes and values as MQuicAsyncClient.QuicEventCallback, listed in numeric order; the
     * two interfaces are distinct types, so a callback written for one cannot be passed to the
     * other.
     */
    public static final int QUIC_EVENT_CONN_ERROR = 100;
    public static final int QUIC_EVENT_CONN_SUCCESS = 101;
    public static final int QUIC_EVENT_CONN_CLOSED = 102;
    public static final int QUIC_EVENT_READ_DATA = 103;
    public static final int QUIC_EVENT_STREAM_CLOSED = 104;
    public static final int QUIC_EVENT_STREAM_WRITABLE = 105;
    public static final int QUIC_EVENT_CONN_MIGRATE = 106;
    public static final int QUIC_EVENT_EARLY_DATA_ACCEPTED = 107;
    public static final int QUIC_EVENT_LOG = 200;
    public static final int QUIC_EVENT_CUSTOM_REPORT = 201;

  }

  private final Object mLock = new Object();
  private final QuicEventCallback mQuicEventCallback;
  /**
   * null before startConnecion, after a failed init and after closeConn; volatile because most
   * methods read it without holding the monitor.
   */
  private volatile String mCid;
  /**
   * Stays -1 until the first event, so isQuicNativeThread is false before then.
   */
  private volatile long mTid = -1;

  static {
    if (QuicLogger.LOG_DEBUG) {
      // Calls the V2 log init, not MQuicAsyncClient's, once at class load and only when
      // QuicLogger.LOG_DEBUG is set.
      nativeInitLogV2(true);
    }

    mCipStorageCenter = CIPStorageCenter.instance(NVLinker.getContext(), "mquic");

  }

  public MQuicAsyncClientV2(QuicEventCallback callback) {
    mQuicEventCallback = callback;

  }

  /**
   * Replaces mCid with a new id; a null id ends the call before any connect attempt.
   */
  public synchronized void startConnecion(String host, int port, byte[] uid) {
    mCid = nativeInitQuicClientV2();
    if (mCid == null) {
      return;
    }
    nativeStartConnectV2(mCid, host, port, uid);
  }

  public boolean canWrite(long streamID) {
    // The local copy keeps the null check and the native call on the same id even if closeConn
    // clears the field in between; the methods below use the same pattern.
    String cid = mCid;
    if (cid == null)
      return false;
    return nativeCanWriteV2(cid, streamID);
  }

  public int write(long streamID, byte[] buffer, int length, boolean finished) {
    String cid = mCid;
    if (cid == null)
      return -1;
    return nativeWriteRealDataV2(cid, streamID, buffer, length, finished);
  }

  public static boolean is0rttCompliant() {
    return nativeIs0rttCompliantV2();
  }

  private boolean isQuicNativeThread() {
    return android.os.Process.myTid() == mTid;
  }

  /**
   * Inline on the event thread, under mLock elsewhere, exactly as in MQuicAsyncClient.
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

  private static void processQuicGlobalEvent(int stream, int event, byte[] data, int dataLen, HashMap<String, String> cirInfo) {
    MQuicSocketImpl.onReceiveQuicGlobalEvent(stream, event, data, dataLen, cirInfo);

  }

  // 这个函数是被native调用的, 把QUIC事件通知给上层.
  private void processQuicEvent(int stream, int event, byte[] data, int dataLen) {
    // The first delivering thread fixes mTid, and later events never change it.
    if (mTid == -1) {
      mTid = android.os.Process.myTid();
    }
    if (mQuicEventCallback != null) {

      mQuicEventCallback.onReceiveQuicEvent(stream, event, data, dataLen);
    }

  }

  public synchronized void closeConn() {
    if (mCid == null)
      return;

    // The native close runs first and the field is cleared after it, so from then on each call
    // returns its false, -1 or null sentinel.
    nativeCloseConnV2(mCid);
    mCid = null;
  }

  /**
   * Returns -1 when there is no id, which callers must tell apart from real stream ids.
   */
  public long createStream() {
    String cid = mCid;
    if (cid == null)
      return -1;
    return nativeCreateStreamV2(cid);
  }

  public boolean isConnected() {
    String cid = mCid;
    if (cid == null) {
      return false;
    }
    return nativeIsConnectedV2(cid);
  }

  public byte[] getMquicMonitorData(long fields) {
    String cid = mCid;
    if (cid == null)
      return null;
    return nativeGetMquicMonitorDataV2(cid, fields);
  }

  public byte[] getMquicHandshakeData() {
    String cid = mCid;
    if (cid == null)
      return null;
    return nativeGetMquicHandshakeDataV2(cid);
  }


  /**
   * Static and needs no id; native code receives the whole MQuicConfig.
   */
  public static native void nativeSetConfigV2(MQuicConfig config);
  private native String nativeInitQuicClientV2();
  private native void nativeStartConnectV2(String cid, String host, int port, byte[] uid);
  private native boolean nativeCanWriteV2(String cid, long streamID);
  private native void nativeWriteDataV2(String cid, byte[] stringBytes, int length, boolean finished);
  private native int nativeWriteRealDataV2(String cid, long streamID, byte[] stringBytes, int length, boolean finished);
  private static native boolean nativeIs0rttCompliantV2();
  private native void nativeCloseConnV2(String cid);
  private native long nativeCreateStreamV2(String cid);
  private native boolean nativeIsConnectedV2(String cid);
  private native byte[] nativeGetMquicMonitorDataV2(String cid, long fields);
  private native byte[] nativeGetMquicHandshakeDataV2(String cid);

  private native byte[] nativeGetMquicHandshakeTraceV2(String cid);
  private static native void nativeInitLogV2(boolean b);
  public static native void nativeSetSwitchV2(int switchType, int openOrClose);

  /**
   * Left without an initializer so it does not overwrite the instance the static block assigned.
   */
  private static CIPStorageCenter mCipStorageCenter;

  public static boolean storageWriteString(String key, String value) {
  return mCipStorageCenter.setString(key, value);
}

public static String storageReadString(String key)
{
// Passing null as the default makes a missing key read back as null, and storageReadData does the
// same.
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

  /**
   * Unsynchronized like the other V2 getters; null when there is no id.
   */
  public byte[] getMquicHandshakeTrace() {
    String cid = mCid;
    if (cid == null)
      return null;
    return nativeGetMquicHandshakeTraceV2(cid);
  }
}
