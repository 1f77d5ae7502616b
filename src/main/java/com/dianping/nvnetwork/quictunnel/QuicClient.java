/*
 * Wraps a native QUIC client through a long handle that native initialization returns and every
 * later native call receives. The constructor creates the handle. startConnection then begins
 * connecting, canWrite and writeData send stream bytes, canRead and readData receive them, and
 * closeConn releases the handle. The static initializer runs native log setup once, when the class
 * loads.
 */
package com.dianping.nvnetwork.quictunnel;

import com.dianping.netquic.QuicConfigSetting;
import com.dianping.netquic.QuicEventCallback;

/**
 * 连接管理类
 */
public class QuicClient{
	private static String TAG = "quic-net";
	private long mQuicClientAddr = 0; // QUIC请求客户端地址
	private QuicEventCallback mQuicCallback = null; // QUIC事件回调
	private QuicConfigSetting mQuicConfig = null;// QUIC config 配置信息

	static{
		nativeStartLog();// 配置Quic log 路径
	}

	public QuicClient(String ip, int port, QuicEventCallback quicEventCallback, QuicConfigSetting quicConfig) {
		mQuicCallback = quicEventCallback;
		mQuicConfig = quicConfig;
		// A missing config is replaced with version -1 and MTU 0, so native initialization never
		// receives null settings.
		if(mQuicConfig == null){
			mQuicConfig = new QuicConfigSetting(-1, 0);
		}
		mQuicClientAddr = nativeInitQuicClient(ip, port, mQuicCallback, mQuicConfig);
	}

	public long getQuicClientAddr(){
		return mQuicClientAddr;
	}

	public void startConnection() {
		nativeStartConnect(mQuicClientAddr);
	}

	public boolean canWrite() {
		return nativeCanWrite(mQuicClientAddr);
	}

	// 发送数据
	public void writeData(byte[] data, int streamId) {
		nativeWriteData(data, streamId, mQuicClientAddr);
	}

	// stream 可读
	public boolean canRead(int streamId) {
		return nativeCanRead(mQuicClientAddr, streamId);
	}

	// 读取数据
	public int readData(int streamId, byte[] data, int dataLen) {
		return nativeReadData(streamId, data, dataLen, mQuicClientAddr);
	}

	// 连接关闭
	public void closeConn() {
		nativeCloseConn(mQuicClientAddr);
		// Zeroing the handle after close means later calls pass 0 to native code instead of the
		// released address.
		mQuicClientAddr = 0;
	}

	private native static void nativeStartLog(); //开启log

	private native void nativeStartConnect(long pointAddr);

	private native long nativeInitQuicClient(String ip, int port, QuicEventCallback quicEventCallback, QuicConfigSetting quicConfigSetting);

	private native boolean nativeCanWrite(long pointAddr);

	private native void nativeWriteData(byte[] data, int streamId, long pointAddr);

	private native boolean nativeCanRead(long pointAddr, int streamId);

	private native int nativeReadData(int streamId, byte[] data, int dataLen, long pointAddr);

	private native void nativeCloseConn(long pointAddr);

}
