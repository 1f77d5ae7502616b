/*
 * Settings for the tunnel layer. It defines fixed channel ids for the tunnel, HTTP, push, pike,
 * whale and old-shark channels, plus switches for ack timeouts, the compression type and
 * blacklist, upload reporting, enable152Error and a secure delegate.
 */
package com.dianping.nvnetwork;

import com.dianping.nvnetwork.tnold.TNBaseTunnel;

import java.util.List;

public class TNTunnelConfig {
    public static final int CHANNEL_ID_TUNNEL = 0;
    public static final int CHANNEL_ID_SHARKPUSH = 0x2;
    public static final int CHANNEL_ID_PIKE = 0x3;
    public static final int CHANNEL_ID_WHALE = 0x4;

    public static final int CHANNEL_ID_OLD_SHARK = 0x5;

    public static final int CHANNEL_ID_HTTP = 0x1;

    /**
     * 是否开启ack超时机制
     */
    public boolean enableAckTimeout;

    public int tnCompressType;

    /**
     * 压缩黑名单
     */
    public List<String> compressBlackList;

    public boolean isCatUpload;
    public boolean enable152Error;
    public TNBaseTunnel.SecureDelegate secureDelegate;
}
