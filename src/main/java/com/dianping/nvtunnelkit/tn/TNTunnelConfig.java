/*
 * Plain holder of tunnel options: session support, secure delegate and ack-timeout switch.
 */
package com.dianping.nvtunnelkit.tn;

public class TNTunnelConfig {

    public boolean sessionSupport;
    public TNBaseTunnel.SecureDelegate secureDelegate;

    public boolean enableAckTimeout;
}
