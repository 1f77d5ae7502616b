/*
 * Buffers the touch events of one gesture in static state shared by every bound window, then
 * reports the gesture as either a slide sequence or a single click. A down event starts the
 * gesture and notes the consuming view, and move events are sampled at random intervals. The up
 * event decides the outcome through SlideEventIdentifier and then resets the consumer, so calls
 * must arrive in gesture order on one thread.
 */
package com.meituan.android.yoda.model.behavior.tool;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.meituan.android.yoda.model.behavior.Printer;
import com.meituan.android.yoda.model.behavior.collection.DataKeeper;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class TouchEventDispatcher {

    /**
     * View found on the down event, reused by the up event, and reset to null after each up.
     */
    private static View mCurrentConsumer;

    private static List<MotionEvent> mCurrentList = new ArrayList<>(128);
    private static SlideEventIdentifier slideEventIdentifier;

    private static long lastCollectionTimeStamp = 0L;

    private static Random mRandom = new Random();

    public static void set(View view, MotionEvent event, boolean isConsumed) {
        init(view.getContext());
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            slideEventIdentifier.setTouchEvent(event);
            // MotionEvent.obtain stores a copy, since the dispatched event may be recycled once
            // dispatch finishes.
            mCurrentList.add(MotionEvent.obtain(event));
            if (isConsumed) {
                mCurrentConsumer = ConsumerFinder.findTargetView(view);
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Skipped move events reach neither the identifier nor the buffer.
            if (!shouldCollectEvent()) {
                Printer.printNonCollection();
                return;
            }
            slideEventIdentifier.setTouchEvent(event);
            mCurrentList.add(MotionEvent.obtain(event));
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            boolean isSlideEvent = false;
            slideEventIdentifier.setTouchEvent(event);
            // Only slides keep the buffered events. For a click the buffer is dropped, and only
            // the up event and its consumer are recorded.
            if (slideEventIdentifier.isSlideEvent()) {
                mCurrentList.add(MotionEvent.obtain(event));
                fireEvent();
                isSlideEvent = true;
            } else {
                clearEvent();
                DataKeeper.getSingleInstance().recordClickEvent(mCurrentConsumer, event);
            }

            if (isSlideEvent) {
                Printer.printSlide(mCurrentConsumer);
            } else {
                Printer.printClick(mCurrentConsumer, event);
            }
            mCurrentConsumer = null;
        }
    }

    private static void init(Context context) {
        if (slideEventIdentifier == null) {
            slideEventIdentifier = new SlideEventIdentifier(context.getApplicationContext());
        }
    }

    private static void fireEvent() {
        if (mCurrentList.size() > 0) {
            DataKeeper.getSingleInstance().recordTouchEvent(mCurrentList);
            // Cleared right after handing the list over, so the next gesture starts empty.
            mCurrentList.clear();
        }
    }

    private static void clearEvent() {
        mCurrentList.clear();
    }

    /**
     * 滑动过程中,每10-20毫秒采集一次数据，减小数据量
     */
    private static boolean shouldCollectEvent() {
        long current = System.currentTimeMillis();
        // A fresh threshold of 10 to 19 ms is drawn on each call. With the last sample at 1000 and
        // now 1015, a threshold of 17 skips the event, while 12 collects it. A zero timestamp
        // always collects.
        if (lastCollectionTimeStamp > 0 && (current - lastCollectionTimeStamp) <= generateVariableTimeSpace()) {
            return false;
        }
        lastCollectionTimeStamp = current;
        return true;
    }

    private static long generateVariableTimeSpace() {
        return 10 + mRandom.nextInt(10);
    }

    /**
     * Resets the buffer, consumer and sampling clock; the lazily created identifier is kept.
     */
    public static void recycle() {
        mCurrentList.clear();
        mCurrentConsumer = null;
        lastCollectionTimeStamp = 0;
    }
}
