/*
 * Holds the app identity fields that SecureHelper writes into a distribution request.
 */
package com.dianping.nvnetwork.tnold.secure;

public final class SecureInfo {
    public static final int PLATFORM = 1;

    public int appId;
    public String appVersion;
    public String unionid;
    public boolean signB2key;
}
