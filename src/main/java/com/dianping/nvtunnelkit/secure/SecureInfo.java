/*
 * Mutable holder of app identity values used when building secure requests.
 */
package com.dianping.nvtunnelkit.secure;

public final class SecureInfo {

  public static final int PLATFORM = 1;
  public int appId;
  public String appVersion;
  public String unionid;
  public boolean signB2key;
}
