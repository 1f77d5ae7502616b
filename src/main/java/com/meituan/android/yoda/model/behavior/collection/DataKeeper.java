/*
 * A single shared instance appends click and slide records, as text, to two bounded lists; every
 * method is synchronized on that instance, and clear() empties both lists.
 */
package com.meituan.android.yoda.model.behavior.collection;

import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the touch behaviour of the verification pages: each click as "view id,x,y,time" and each
 * slide as its points "x,y,time;...". The oldest entries go when the limit is reached.
 */
public final class DataKeeper {
    private static final int MAX_ENTRIES = 64;
    private static final DataKeeper INSTANCE = new DataKeeper();

    private final List<String> mClicks = new ArrayList<>();
    private final List<String> mSlides = new ArrayList<>();

    private DataKeeper() {
    }

    public static DataKeeper getSingleInstance() {
        return INSTANCE;
    }

    public synchronized void recordClickEvent(View consumer, MotionEvent event) {
        // With no consumer the id is View.NO_ID, giving e.g. "-1,120,480,35210".
        add(mClicks, (consumer == null ? View.NO_ID : consumer.getId()) + "," + point(event));
    }

    /**
     * An empty event list still adds an empty slide entry.
     */
    public synchronized void recordTouchEvent(List<MotionEvent> events) {
        StringBuilder track = new StringBuilder();
        for (MotionEvent event : events) {
            if (track.length() > 0) {
                track.append(';');
            }
            track.append(point(event));
        }
        add(mSlides, track.toString());
    }

    public synchronized void clear() {
        mClicks.clear();
        mSlides.clear();
    }

    private static String point(MotionEvent event) {
        // Coordinates are cut, not rounded, so 120.7 becomes 120; the time is the event's
        // uptime-based eventTime in milliseconds.
        return (int) event.getRawX() + "," + (int) event.getRawY() + "," + event.getEventTime();
    }

    private static void add(List<String> list, String entry) {
        // Each list holds at most 64 entries: the 65th entry removes the first before it is added.
        if (list.size() >= MAX_ENTRIES) {
            list.remove(0);
        }
        list.add(entry);
    }
}
