/*
 * Holds permission names as string constants for code to refer to, with no logic.
 */
package com.dianping.horaitv;

public final class Manifest {
  public static final class permission {
    public static final String ACCESS_WIFI_STATE="android.permission.ACCESS_WIFI_STATE";
    public static final String C2D_MESSAGE="com.dianping.horaitv.permission.C2D_MESSAGE";
    public static final String INTERNET="android.permission.INTERNET";
  }

}
