/*
 * Mutable public fields describing one tunnel request: id, timeouts, option flags, the body bytes,
 * and url, method and JSON headers.
 */
package com.dianping.nvtunnelkit.tn;

import org.json.JSONObject;

public class TNRequest {
  public String id;
  public long timeout;
  public long sessionTimeout;
  public boolean isNeedEncrypt;
  public boolean supportIpV6;
  public boolean isHttp;
  public int flag;
  public int zip;
  public byte[] buffer;

  public String url;
  public String method;
  public JSONObject headers;
}
