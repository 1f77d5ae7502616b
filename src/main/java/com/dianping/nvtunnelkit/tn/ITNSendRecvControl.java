/*
 * Session lookup plus access to the secure helper, the receipt-failover setting and ack handling
 * for a session.
 */
package com.dianping.nvtunnelkit.tn;

public interface ITNSendRecvControl extends ITNSessionCallback {

  TNSecureManagerHelper getTNSecureManagerHelper();

  boolean isUseReceiptFailover();

  void handleAckReceived(TNSession session);
}
