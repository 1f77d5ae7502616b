/*
 * Classifies a finished gesture as a slide or a tap. The down event stores the start point and
 * time, and the up event compares them with the platform tap timeout and the scaled touch slop.
 * Other actions leave the result unchanged.
 */
package com.meituan.android.yoda.model.behavior.tool;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

class SlideEventIdentifier {

    private boolean isSlideEvent = false;
    private float mStartY;
    private float mStartX;
    private long mStartTime;
    /**
     * Minimum travel in pixels, on either axis, before a gesture counts as moved; read once from
     * the application context.
     */
    private int mTouchSlop = 0;

    SlideEventIdentifier(Context context) {
        mTouchSlop =
                ViewConfiguration.get(context.getApplicationContext()).getScaledTouchSlop();
    }

    void setTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            isSlideEvent = false;
            mStartX = event.getRawX();
            mStartY = event.getRawY();
            mStartTime = System.currentTimeMillis();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Both tests must pass: a long press that stays within the slop is still a tap. With a
            // slop of 24, an up event 30 px right of the start after the timeout is a slide.
            if ((System.currentTimeMillis() - mStartTime > ViewConfiguration.getTapTimeout())
                    &&
                    ((Math.abs(event.getRawX() - mStartX) > mTouchSlop)
                    || (Math.abs(event.getRawY() - mStartY) > mTouchSlop))) {
                isSlideEvent = true;
            } else {
                isSlideEvent = false;
            }
        }
    }

    boolean isSlideEvent() {
        return isSlideEvent;
    }
}
