/*
 * Reads Wi-Fi and connectivity state through Android system services and turns it into values for
 * log records. It reports whether Wi-Fi is on, whether the active network is Wi-Fi, which access
 * point is connected, and a JSON list of scanned access points. One WifiManager is cached in a
 * static field on first use and reused by later calls. Scan results are read only when fine
 * location permission passes the runtime permission check and, from Android M on, the app-ops
 * check; otherwise an empty array is returned.
 */
package com.dianping.argus.util;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Process;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.argus.model.ArgusWifi;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArgusNetworkUtils {
    /**
     * Filled lazily by wifiManager; the context from the first call decides which service instance
     * is kept for the life of the process.
     */
    private static WifiManager sWifiManager;

    public static WifiManager wifiManager(Context context) {
        if (sWifiManager == null) {
            sWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        }
        return sWifiManager;
    }

    public static boolean isWifiEnabled(Context context) {
        return wifiManager(context).isWifiEnabled();
    }

    public static boolean isWifiConnected(Context context) {
        if (context == null) {
            return false;
        } else {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // True only when there is an active network and its type is Wi-Fi; with no active
            // network the result is false.
            return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
        }
    }

    public static ArgusWifi curWifi(Context context) {
        try {
            WifiInfo wifiInfo = wifiManager(context).getConnectionInfo();
            // A missing or empty SSID, or any exception during the lookup, falls through to an
            // ArgusWifi with empty SSID and BSSID and an RSSI of 0, so callers receive an object
            // and not null.
            if (wifiInfo != null && !TextUtils.isEmpty(wifiInfo.getSSID())) {
                return new ArgusWifi(wifiInfo.getSSID(), wifiInfo.getBSSID(), wifiInfo.getRssi());
            }
        } catch (Exception e) {
        }
        return new ArgusWifi("", "", 0);
    }

    public static JSONArray wifiScanResultInfo2JsonArray(Context context) {
        JSONArray jsonArray = new JSONArray();
        // Missing permission, an empty scan list and a failed read all give an empty array, so the
        // caller cannot tell these cases apart.
        if (!ArgusNetworkUtils.isPermissionGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            return jsonArray;
        }
        try {
            List<ScanResult> scanResults = wifiManager(context).getScanResults();
            if (scanResults != null && !scanResults.isEmpty()) {
                for (ScanResult scanResult : scanResults) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("ssid", scanResult.SSID);
                    jsonObject.put("mac", scanResult.BSSID);
                    // "weight" carries the access point's signal level as reported by
                    // ScanResult.level.
                    jsonObject.put("weight", scanResult.level);
                    jsonArray.put(jsonObject);
                }
            }
        } catch (Exception e) {
            Log.w("ContentValues", "nearWifiInfoToJsonArray fail", e);
        }
        return jsonArray;
    }

    /**
     * Null context or empty permission name counts as not granted.
     */
    private synchronized static boolean isPermissionGranted(Context context, String permission) {
        if (context == null || TextUtils.isEmpty(permission)) {
            Log.d("ContentValues", "runtime permission check params error");
            return false;
        }
        boolean permissionIsGranted = true;
        int result = -1;
        try {
            result = ContextCompat.checkSelfPermission(context, permission);
        } catch (Exception exception) {
            // If the compat check throws, the package manager is asked whether this app's package
            // holds the permission.
            result = context.getPackageManager().checkPermission(permission, context.getPackageName());
        }
        if (PackageManager.PERMISSION_GRANTED != result) {
            permissionIsGranted = false;
        }
        // From Android M on, a granted permission can still be blocked by its app op, so the op
        // mode must also be MODE_ALLOWED. A permission with no matching op falls back to the
        // result of the first check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            String opStr = AppOpsManager.permissionToOp(permission);
            if (opStr == null) {
                return permissionIsGranted;
            }
            int mode = manager.checkOpNoThrow(opStr, Process.myUid(), context.getPackageName());
            if (permissionIsGranted && mode == AppOpsManager.MODE_ALLOWED) {
                return permissionIsGranted;
            } else {
                return false;
            }
        }
        return permissionIsGranted;
    }
}
