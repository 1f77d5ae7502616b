/*
 * Reads the default display from the window service to report its current rotation and its pixel
 * size. Each helper accepts a null context and then returns rotation 0 or a null Point.
 */
package com.meituan.android.yoda.util;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

public class WindowUtil {

    public static int getWindowDisplayOrientation(Context context) {
        if (context != null) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null && wm.getDefaultDisplay() != null) {
                return wm.getDefaultDisplay().getRotation();
            }
        }
        // Fallback used when there is no context, window manager or display, so callers get a
        // Surface rotation constant instead of an error.
        return Surface.ROTATION_0;
    }

    public static Point getWindowSize(Context context) {
        Point size = null;
        if (context != null) {
            size = new Point();
            final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            final Display display = wm.getDefaultDisplay();
            display.getSize(size);
        }
        // Null only when context was null; otherwise Display.getSize has filled it in place.
        return size;
    }
}
