/*
 * Looks up a TNSession by its string session id.
 */
package com.dianping.nvtunnelkit.tn;

public interface ITNSessionCallback {

  TNSession getSession(String sessionId);
}
