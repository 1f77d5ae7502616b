/*
 * Decides whether the device is a Xiaomi phone whose MIUI version name meets a numeric threshold,
 * and otherwise compares Build.VERSION.INCREMENTAL with a dotted version string. The MIUI name is
 * read once by reflection and cached in buildVersion, and an empty read is retried on the next
 * call. compareVersion sends the model "Xiaomi" to the MIUI check and every other model to
 * compareNum.
 */
package com.meituan.android.clipboard;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

public class ModelUtil {
    /**
     * Cached MIUI version name; it stays empty when the reflective read fails, so the next call
     * reads again.
     */
    static String buildVersion;

    public static boolean isMiuiV125() {
        return isXiaoMi() && overMIUIV125();
    }

    static boolean isXiaoMi() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    static boolean overMIUIV125() {
        if (TextUtils.isEmpty(buildVersion)) {
            try {
                Class<?> cls = Class.forName("android.os.SystemProperties");
                Method method = cls.getDeclaredMethod("get", new Class[]{String.class});
                buildVersion = (String) method.invoke(cls, new Object[]{"ro.miui.ui.version.name"});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(buildVersion)) {
            return compareVersionOverMIUI125(buildVersion);
        }
        return false;
    }

    private static boolean compareVersionOverMIUI125(String versionName) {
        int versionNumber;
        // For "V125", split gives ["", "125"], so parts[1] is "125". A name with no "V" gives one
        // part and returns false.
        String[] parts = versionName.split("V");
        if (parts.length <= 1 || parts[1] == null) {
            return false;
        }
        int digitCount = parts[1].length();
        try {
            versionNumber = Integer.parseInt(parts[1]);
        } catch (NumberFormatException e) {
            return false;
        }
        // The threshold depends on digit count: "V12" gives 12 < 13, false; "V125" passes at 125;
        // four or more digits need at least 1250.
        if (digitCount <= 2) {
            return versionNumber >= 13;
        } else if (digitCount == 3) {
            return versionNumber >= 125;
        } else {
            return versionNumber >= 1250;
        }
    }

    public static String getInnerVer() {
        // DISPLAY is returned only when it is non-empty and contains the incremental string.
        if (TextUtils.isEmpty(Build.DISPLAY) || !Build.DISPLAY.contains(Build.VERSION.INCREMENTAL)) {
            return Build.VERSION.INCREMENTAL;
        }
        return Build.DISPLAY;
    }

    public static boolean compareVersion(String model, String version) {
        if (model.equalsIgnoreCase("Xiaomi")) {
            return isMiuiV125();
        }
        String incre = Build.VERSION.INCREMENTAL;
        if (TextUtils.isEmpty(incre)) {
            return false;
        }
        String[] parts = incre.split("V");
        // Without a "V", the whole incremental string is compared.
        if (parts.length == 1) {
            return compareNum(parts[0], version);
        }
        if (parts.length <= 1 || parts[1] == null) {
            return false;
        }
        return compareNum(parts[1], version);
    }

    private static boolean compareNum(String inner, String local) {
        int innerNum;
        int localNum;
        String[] innerParts = inner.split("\\.");
        String[] localParts = local.split("\\.");
        int innerLength = innerParts.length;
        int localLength = localParts.length;
        // Fields are compared pairwise, and a non-numeric field gives false. "12.5.1" against
        // "12.5" ties both fields, then 3 >= 2 returns true; "12.4" against "12.5" returns false.
        for (int i = 0; i < Math.min(innerLength, localLength); i++) {
            try {
                innerNum = Integer.parseInt(innerParts[i]);
                localNum = Integer.parseInt(localParts[i]);
            } catch (NumberFormatException e) {
                return false;
            }
            if (innerNum > localNum) {
                return true;
            }
            if (innerNum != localNum) {
                return false;
            }
            if (i + 1 == Math.min(innerLength, localLength)) {
                return innerLength >= localLength;
            }
        }
        return false;
    }
}
