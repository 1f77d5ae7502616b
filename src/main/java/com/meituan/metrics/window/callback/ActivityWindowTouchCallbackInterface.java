/*
 * Callback that passes touch events dispatched on an Activity window; the activity may be null.
 */
package com.meituan.metrics.window.callback;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.view.MotionEvent;

/**
 * Activity.Window 返回触点信息接口回调
 */
public interface ActivityWindowTouchCallbackInterface
{
    void dispatchTouchEvent(@Nullable Activity activity, MotionEvent event);
}
