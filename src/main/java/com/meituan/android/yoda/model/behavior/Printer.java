/*
 * Writes touch-behaviour traces to LogTracker under the "Behavior" tag: a skipped move, a slide,
 * or a click with its raw screen coordinates. Slides and clicks name the view that took them.
 */
package com.meituan.android.yoda.model.behavior;

import android.view.MotionEvent;
import android.view.View;

import com.meituan.android.yoda.monitor.log.LogTracker;

/**
 * Traces the recorded touch behaviour.
 */
public final class Printer {
    private static final String TAG = "Behavior";

    private Printer() {
    }

    public static void printNonCollection() {
        LogTracker.trace(TAG, "move skipped", false);
    }

    public static void printSlide(View consumer) {
        LogTracker.trace(TAG, "slide on " + name(consumer), false);
    }

    public static void printClick(View consumer, MotionEvent event) {
        LogTracker.trace(TAG, "click on " + name(consumer) + " at " + event.getRawX() + "," + event.getRawY(), false);
    }

    /**
     * E.g. "Button#-1" for a Button without an id (View.NO_ID), and "none" for null.
     */
    private static String name(View view) {
        return view == null ? "none" : view.getClass().getSimpleName() + "#" + view.getId();
    }
}
