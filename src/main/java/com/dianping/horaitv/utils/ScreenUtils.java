/*
 * Display-metric helpers; for example, at density 2.0, 16 dp converts to 32 pixels.
 */
package com.dianping.horaitv.utils;

import android.content.Context;

public class ScreenUtils {

    public static float convertDpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
