/*
 * OnePixelReceiver starts this activity. onCreate shrinks its window to one pixel at the top left
 * and keeps the instance weakly in current, and close later finishes that instance. The weak
 * reference does not keep a finished activity from being collected.
 */
package com.dianping.znct.holy.dckeepalive.onepixel;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

/**
 * A 1x1 pixel window in the top left corner, shown while the screen is off.
 */
public class OnePixelActivity extends Activity {
    private static WeakReference<OnePixelActivity> current;

    static void close() {
        // current is null before any instance was created, and get returns null once the activity
        // has been collected; both cases do nothing.
        OnePixelActivity activity = current == null ? null : current.get();
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.START | Gravity.TOP);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = 0;
        params.width = 1;
        params.height = 1;
        window.setAttributes(params);
        // The last created instance replaces any earlier one, so an earlier window that is still
        // open can no longer be reached through close.
        current = new WeakReference<>(this);
    }
}
