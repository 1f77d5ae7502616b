package com.dianping.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class ViewUtils {

    /**
     * A Huawei device with a hinge sensor, i.e. a foldable one.
     */
    public static boolean isHwFoldableDevice(Context context) {
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_HINGE_ANGLE);
    }
}
