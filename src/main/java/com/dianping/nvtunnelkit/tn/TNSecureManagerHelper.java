/*
 * Wraps one SocketSecureManager, created from the tunnel name, and ties it to the tunnel's
 * connections through a connection-to-cell map. getProtocolData frames outgoing data. Incoming
 * packets pass through decodeDataPacket for decryption, then through isKeyGenerateHandled or
 * checkHandlerSecureProtocol, and both of those funnel into handlerSecureProtocol for the
 * connection's cell. A connection's key packets are handled only between initConnectionSecure and
 * releaseConnectionSecure; packets for an unmapped connection are dropped without notice.
 */
package com.dianping.nvtunnelkit.tn;

import android.content.Context;

import com.dianping.nvnetwork.tunnel.Encrypt.SecureProtocolData;
import com.dianping.nvnetwork.tunnel.Encrypt.SocketSecureCell;
import com.dianping.nvnetwork.tunnel.Encrypt.SocketSecureManager;
import com.dianping.nvnetwork.tunnel.protocol.SecureProtocol;
import com.dianping.nvnetwork.tunnel.tool.SecureTools;
import com.dianping.nvtunnelkit.core.ExecutorTask;
import com.dianping.nvtunnelkit.debug.DebugManager;
import com.dianping.nvtunnelkit.exception.DataParseException;
import com.dianping.nvtunnelkit.kit.SPackage;
import com.dianping.nvtunnelkit.logger.LogTagUtils;
import com.dianping.nvtunnelkit.logger.Logger;
import com.dianping.nvtunnelkit.secure.NormalCacheSecureInfo;
import com.dianping.nvtunnelkit.secure.SecureHelper;
import com.dianping.nvtunnelkit.utils.StringUtils;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * socket secure manager 操作类
 */
public class TNSecureManagerHelper {

	private static final String TAG = LogTagUtils.logTag("TNSecureManagerHelper");

	/**
	 * Holds the cell registered for each connection; a lookup for an unknown connection returns
	 * null and the packet is ignored.
	 */
	private final Map<TNTunnelConnection, SocketSecureCell> mSecureCellMap;
	private SocketSecureManager mSocketSecureManager;
	private TNBaseTunnel mNvTunnel;
	private TNBaseTunnel.SecureDelegate mSecureDelegate;

	/**
	 * Requires a non-empty tunnel name, which also names the manager instance. Secure info is
	 * cached on the device only when the tunnel config asks for it, and the delegate is told once
	 * the helper is set up.
	 */
	public TNSecureManagerHelper(TNBaseTunnel tunnel, Context context, TNBaseTunnel.SecureDelegate delegate) {
		String mTunnelName = tunnel.getTunnelConfig().getTunnelName();
		if (StringUtils.isEmpty(mTunnelName)) {
			throw new IllegalArgumentException("tunnelName can not be null.");
		}
		mSecureCellMap = new ConcurrentHashMap<>();

		mSocketSecureManager = SocketSecureManager.newInstance(mTunnelName);
		mSocketSecureManager.enableSignB2key(delegate.getSecureInfo().signB2key);
        if (tunnel.getTunnelConfig().isCacheSecureInfo()) {
            mSocketSecureManager.setCacheSecureInfo(new NormalCacheSecureInfo(context, mTunnelName));
        }
		this.mNvTunnel = tunnel;
        this.mSecureDelegate = delegate;
        if (this.mSecureDelegate != null) {
            mSecureDelegate.onSocketSecureInit(this);
        }
	}

	public void addOnSocketSecureManagerEventLisenter(SocketSecureManager.OnSocketSecureManagerEventLisenter event) {
		mSocketSecureManager.addOnSocketSecureManagerEventLisenter(event);
	}

	public void setDeviceInfo(String util, String model, String os, String cityId) {
		mSocketSecureManager.setDeviceInfo(util, model, os, cityId);
	}

	/**
	 * 将字节流封装成安全协议流（需要的话）
	 *
	 * @param data
	 * @return
	 */
	public ByteBuffer getProtocolData(SecureProtocolData data) {
		return SecureTools.getProtocolData(data, mSocketSecureManager);
	}

	public boolean isSecureInitialize() {
		return mSocketSecureManager.isEncrypted();
	}

	/**
	 * Registers a new cell for the connection right away. On the executor it then pings,
	 * initialises the shared manager if it is not yet encrypted, and sends a key distribution
	 * request built from the delegate's secure info. The close-encrypt switch stops after the
	 * ping.
	 */
	public void initConnectionSecure(final TNTunnelConnection connection) {
		TNSocketSecureCell handler = new TNSocketSecureCell(connection, this);
		mSocketSecureManager.addSocketSecureHandler(handler);
		mSecureCellMap.put(connection, handler);

		ExecutorTask.getInstance().schedule(new Runnable() {
			@Override
			public void run() {
				try {
					connection.ping();
					if (mNvTunnel.getTunnelConfig().isCloseEncrypt()) {
						Logger.shark(TAG, "tunnel close encrypt.");
						return;
					}
					if (!mSocketSecureManager.isEncrypted()) {
						Logger.shark(TAG, "init secure tunnel.");
						mSocketSecureManager.init();
					} else {
						Logger.shark(TAG, "has init the secure tunnel.");
					}
					// 下发密钥请求
					SecureProtocolData data = SecureHelper.generateSecureProtocolDataForDistributionRequest(mSecureDelegate.getSecureInfo());
					// The request is framed by the manager directly and sent through the tunnel's
					// internal send path.
					mNvTunnel.sendInternal(SPackage.from(mSocketSecureManager.getProtocolData(data)));
				} catch (Throwable t) {
					Logger.shark(TAG, t);
					// Any failure in the setup task, including a failed ping or send, closes this
					// connection.
					mNvTunnel.closeConnection(connection);
				}

			}
		});
	}

	/**
	 * Removes the cell from both the map and the manager; an unknown connection is a no-op.
	 */
	public void releaseConnectionSecure(TNTunnelConnection connection) {
		SocketSecureCell handler = mSecureCellMap.remove(connection);
		if (handler != null) {
			mSocketSecureManager.removeSocketSecureHandler(handler);
		}
	}

	/**
	 * Only secure packets whose plaintext JSON has non-empty "b" and "t" are decrypted. Other
	 * packets, including null data or a null payload, pass through unchanged. A secure plaintext
	 * that is not JSON makes the JSONObject constructor throw.
	 */
	public void decodeDataPacket(SecureProtocolData data) throws Exception {
		if (data == null) {
			return;
		}
		if (data.isSecure && data.payload != null) {
			String body = data.payload;
			JSONObject jsonObject = new JSONObject(body);
			if (jsonObject.has("b") && jsonObject.has("t")) {
				String b = jsonObject.getString("b");
				String t = jsonObject.getString("t");// time
				if (!SecureTools.isEmpty(b) && !SecureTools.isEmpty(t)) {
					String b2key = mSocketSecureManager.getB2keyByB2(t, b);
					// An unresolved key fails the packet instead of letting undecrypted bytes
					// reach the handlers.
					if (SecureTools.isEmpty(b2key)) {
						Logger.shark(TAG, "process data packet, encrypt error.");
						throw new DataParseException("b2key is empty.");
					}
					// The body is replaced in place, so callers keep using the same data object.
					data.array = mSocketSecureManager.decryptData(data.array, b2key);
				}
			}
		}
	}

	/**
	 * Returns true, after dispatching to the connection's cell, for flags the protocol classes as
	 * secure-protocol packets; parse stops when this is true.
	 */
	public boolean isKeyGenerateHandled(SecureProtocolData data, TNTunnelConnection connection) {
		if (data == null) {
			return false;
		}
		if (SecureProtocol.DataPacketType.isSecureProtocol(data.flag)) {
			Logger.shark(TAG, "handler key generate, flag: " + data.flag);
			// The manager is given the flag through encryptFlag, just as the type-69 handler
			// passes on its "s" value.
			data.encryptFlag = data.flag;
			handlerSecureProtocol(data, connection);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 处理安全协议包
	 */
	public void handlerSecureProtocol(SecureProtocolData data, TNTunnelConnection connection) {
		if (data == null) {
			return;
		}
		DebugManager.getInstance().log(DebugManager.LOG_TAG_SECURE_KEY, "handlerSecureProtocol dataPacket flag: " + data.flag);
		// Connections that were never registered through initConnectionSecure, or were already
		// released, have no cell, so their packet is ignored.
		SocketSecureCell handler = mSecureCellMap.get(connection);
		if (handler != null) {
			mSocketSecureManager.handlerSecureProtocol(handler, data);
		}
	}

	public void checkHandlerSecureProtocol(SecureProtocolData data, TNTunnelConnection connection) {
		if (data == null) {
			return;
		}
		// Unlike isKeyGenerateHandled, this checks encryptFlag, which callers set from the secure
		// load's "s".
		if (SecureProtocol.DataPacketType.isSecureException(data.encryptFlag)) {
			handlerSecureProtocol(data, connection);
		}
	}


}
