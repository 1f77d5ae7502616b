/*
 * Classifies the device's current connection into integer categories (unknown, Wi-Fi, 2G to 5G),
 * reports whether a network is available, and reads the Wi-Fi SSID, all through one static
 * application Context. init must run before any query. Until then the connectivity-based queries
 * report false or unknown rather than throw. Cellular generations come from the telephony network
 * type obtained through the Privacy wrapper, falling back to the NetworkInfo subtype.
 * getDetailNetworkType builds its text on top of getNetworkType's category. Failures are logged
 * with Logger.shark and turned into default values.
 */
package com.dianping.nvtunnelkit.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.telephony.TelephonyManager;

import com.dianping.nvtunnelkit.logger.LogTagUtils;
import com.dianping.nvtunnelkit.logger.Logger;
import com.meituan.android.privacy.interfaces.MtTelephonyManager;
import com.meituan.android.privacy.interfaces.MtWifiManager;
import com.meituan.android.privacy.interfaces.Privacy;

public class NetworkUtils {

  /**
   * Category codes returned by getNetworkType and switched on by getDetailNetworkType; any other
   * value would fall to its "unknown" default.
   */
  public static final int NETWORK_TYPE_UNKNOWN = 0;
  public static final int NETWORK_TYPE_WIFI = 1;
  public static final int NETWORK_TYPE_2G = 2;
  public static final int NETWORK_TYPE_3G = 3;
  public static final int NETWORK_TYPE_4G = 4;
  public static final int NETWORK_TYPE_5G = 5;

  private static final String TAG = LogTagUtils.logTag("NetworkUtils");

  /**
   * Shared by every query; it stays null until init runs, and every helper receives it from here.
   */
  @SuppressLint({"StaticFieldLeak", "StaticFieldLeak"})
  private static Context context;

  /**
   * Only the first call stores anything, and later calls are ignored even with a different
   * Context. The application context is stored, not the argument itself, so no Activity is kept
   * alive by this static. The argument must be non-null while the field is still unset.
   */
  public static void init(Context context) {
    if (NetworkUtils.context == null) {
      NetworkUtils.context = context.getApplicationContext();
    }
  }

  /**
   * An active NetworkInfo that reports isAvailable counts as connected. A null manager from
   * connectivityManager throws here and is caught, giving false.
   */
  public static boolean isNetworkConnected() {
    try {
      NetworkInfo network = connectivityManager(context).getActiveNetworkInfo();
      if (network != null) {
        return network.isAvailable();
      }
    } catch (Exception e) {
      Logger.shark(TAG, e);
    }

    return false;
  }

  /**
   * Returns null on failure, so every caller must handle null.
   */
  private static ConnectivityManager connectivityManager(Context context) {
    try {
      return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    } catch (Exception e) {
      Logger.shark(TAG, e);
      return null;
    }
  }

  /**
   * Catches Throwable, not only Exception, and returns null so callers fall back.
   */
  private static MtTelephonyManager telephonyManager(Context context) {
    try {
      return Privacy.createTelephonyManager(context, "jcyf-b0be16ca63b0ef3a");
    } catch (Throwable t) {
      Logger.shark("network",
          "cannot get telephony manager, maybe the permission is missing in AndroidManifest.xml?",
          t);
    }
    return null;
  }

  /**
   * For cellular categories this returns the raw telephony network type number as text, not a
   * generation name. If telephony reports 0 while getNetworkType found the generation through the
   * NetworkInfo subtype, the result is "0". A null telephony manager gives "unknown".
   */
  public static String getDetailNetworkType() {
    int type = NetworkUtils.getNetworkType();
    switch (type) {
      case NETWORK_TYPE_UNKNOWN:
        return "unknown";

      case NETWORK_TYPE_2G:
      case NETWORK_TYPE_3G:
      case NETWORK_TYPE_4G:
      case NETWORK_TYPE_5G:
        MtTelephonyManager telephonyManager = telephonyManager(context);
        if (telephonyManager != null) {
          return String.valueOf(telephonyManager.getNetworkType());
        } else {
          return "unknown";
        }

      case NETWORK_TYPE_WIFI:
        return "wifi";

      default:
        return "unknown";
    }
  }

  /**
   * Starts at unknown and only upgrades it. Wi-Fi maps directly. Mobile is refined by subtype, and
   * any exception leaves the value reached so far.
   */
  public static int getNetworkType() {
    int netType = NETWORK_TYPE_UNKNOWN;
    ConnectivityManager connectivityManager = connectivityManager(context);
    if (connectivityManager == null) {
      return netType;
    }

    try {
      NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
      if (networkInfo == null) {
        return netType;
      }

      int nType = networkInfo.getType();
      switch (nType) {
        case ConnectivityManager.TYPE_MOBILE:
          int subType = 0;
          MtTelephonyManager telephonyManager = telephonyManager(context);
          if (telephonyManager != null) {
            subType = telephonyManager.getNetworkType();
          }

          // A telephony type of 0 (unknown) or a missing manager means the NetworkInfo subtype is
          // used instead.
          if (subType == 0) {
            subType = networkInfo.getSubtype();
          }

          switch (subType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
              netType = NETWORK_TYPE_2G;
              break;

            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
              netType = NETWORK_TYPE_3G;
              break;

            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
            case 19: //TelephonyManager.NETWORK_TYPE_LTE_CA
              netType = NETWORK_TYPE_4G;
              break;

            case TelephonyManager.NETWORK_TYPE_NR:
              netType = NETWORK_TYPE_5G;
              break;

            // Unlisted subtypes keep the mobile connection at NETWORK_TYPE_UNKNOWN rather than
            // guessing a generation.
            default:
              break;
          }
          break;

        case ConnectivityManager.TYPE_WIFI:
          netType = NETWORK_TYPE_WIFI;
          break;

        default:
          break;
      }
    } catch (Exception e) {
      Logger.shark(TAG, e);
    }

    return netType;
  }

  /**
   * The SSID is returned only while Wi-Fi is enabled and the supplicant state maps to CONNECTED or
   * OBTAINING_IPADDR. Every other state, a null manager or info, and any exception give "".
   */
  public static String getWifiName() {
    try {
      MtWifiManager wifiManager = Privacy.createWifiManager(context, "jcyf-97211ab88208d92c");
      if (wifiManager != null && wifiManager.isWifiEnabled()) {
        final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null) {
          NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState());
          if (state == NetworkInfo.DetailedState.CONNECTED || state == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
            return wifiInfo.getSSID();
          }
        }
      }
    } catch (Exception e) {
      // ignored.
    }
    return "";
  }
}
