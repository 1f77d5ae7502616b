/*
 * Static checks used around scanning: whether a runtime permission is granted, whether location is
 * on, and whether the caller runs on the main thread. Where the platform version predates a check,
 * the method answers true.
 */
package com.android.scancenter.scan.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;
import android.support.annotation.Nullable;

public class ContextUtils {

    public static boolean hasSelfPermission(String permission, @Nullable Context context) {
        // Below API 23 this returns true without checking; from API 23 a null context counts as
        // not granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (context == null) {
            return false;
        }
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 判断gps是否开启
     */
    public static boolean isGPSEnable(Context context) {
        // Below API 24 location counts as on without asking. API 28 and later read the single
        // location switch, while older versions accept either the GPS or the network provider. A
        // missing LocationManager also yields true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return true;
        }
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return locationManager.isLocationEnabled();
            } else {
                return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            }
        }
        return true;
    }

    public static boolean isMainThread() {
        // On a thread without a looper, myLooper is null, which differs from the main looper, so
        // the result is false.
        return Looper.getMainLooper() == Looper.myLooper();
    }


}
