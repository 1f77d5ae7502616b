/*
 * Helpers read resources through a static application context. Until init() gets a non-null
 * context they return fallbacks: an empty string, colour 0, or the dp value unchanged.
 */
package com.meituan.android.yoda.util;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;

/**
 * Resource and number helpers on the application context set by init().
 */
public final class Utils {
    private static Context sContext;

    private Utils() {
    }

    public static void init(Context context) {
        if (context != null) {
            // Only the application context is kept, so no activity is held in the static field.
            sContext = context.getApplicationContext();
        }
    }

    public static String getString(@StringRes int id) {
        return sContext == null ? "" : sContext.getString(id);
    }

    public static int getColor(@ColorRes int id) {
        return sContext == null ? 0 : ContextCompat.getColor(sContext, id);
    }

    public static float dp2px(float dp) {
        if (sContext == null) {
            return dp;
        }
        // E.g. 16 dp on a screen of density 3.0 gives 48 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, sContext.getResources().getDisplayMetrics());
    }

    /**
     * 0 for an empty or malformed number.
     */
    public static int parseInt(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            // Spaces are trimmed, so " 42 " gives 42; "4.2" or a value beyond int range gives 0.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
