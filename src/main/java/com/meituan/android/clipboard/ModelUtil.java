package com.meituan.android.clipboard;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

public class ModelUtil {
    static String buildVersion;

    /**
     * True only on a device whose manufacturer is Xiaomi and whose MIUI version name passes the
     * 12.5 threshold.
     */
    public static boolean isMiuiV125() {
        return isXiaoMi() && overMIUIV125();
    }

    static boolean isXiaoMi() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    static boolean overMIUIV125() {
        // The property is read once and cached; an empty or failed read leaves it empty, so the
        // next call tries again.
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

    private static boolean compareVersionOverMIUI125(String buildVersion2) {
        int intNum;
        // "V125" splits into "" and "125". Any name without a digit-only part after the first "V"
        // returns false.
        String[] split = buildVersion2.split("V");
        if (split.length <= 1 || split[1] == null) {
            return false;
        }
        int length = split[1].length();
        try {
            intNum = Integer.parseInt(split[1]);
        } catch (NumberFormatException e) {
            return false;
        }
        // Thresholds depend on digit count: "13" passes and "12" fails; "125" passes; "1250"
        // passes.
        if (length <= 2) {
            return intNum >= 13;
        } else if (length == 3) {
            return intNum >= 125;
        } else {
            return intNum >= 1250;
        }
    }

    public static String getInnerVer() {
        // DISPLAY is returned only when it contains INCREMENTAL; otherwise INCREMENTAL itself is
        // returned.
        if (TextUtils.isEmpty(Build.DISPLAY) || !Build.DISPLAY.contains(Build.VERSION.INCREMENTAL)) {
            return Build.VERSION.INCREMENTAL;
        }
        return Build.DISPLAY;
    }

    public static boolean compareVersion(String model, String version) {
        // For Xiaomi the version argument is ignored.
        if (model.equalsIgnoreCase("Xiaomi")) {
            return isMiuiV125();
        }
        String incre = Build.VERSION.INCREMENTAL;
        if (TextUtils.isEmpty(incre)) {
            return false;
        }
        // With no "V", the whole INCREMENTAL string is compared; otherwise only the part after the
        // first "V".
        String[] strArr = incre.split("V");
        if (strArr.length == 1) {
            return compareNum(strArr[0], version);
        }
        if (strArr.length <= 1 || strArr[1] == null) {
            return false;
        }
        return compareNum(strArr[1], version);
    }

    /**
     * Dotted parts are compared left to right. "12.5.1" vs "12.5" passes, "12.5" vs "12.5.1"
     * fails, and any non-numeric part fails.
     */
    private static boolean compareNum(String inner, String local) {
        int num;
        int num2;
        String[] split = inner.split("\\.");
        String[] split2 = local.split("\\.");
        int length = split.length;
        int length2 = split2.length;
        for (int i = 0; i < Math.min(length, length2); i++) {
            try {
                num = Integer.parseInt(split[i]);
                num2 = Integer.parseInt(split2[i]);
            } catch (NumberFormatException e) {
                return false;
            }
            if (num > num2) {
                return true;
            }
            if (num != num2) {
                return false;
            }
            if (i + 1 == Math.min(length, length2)) {
                return length >= length2;
            }
        }
        return false;
    }
}
