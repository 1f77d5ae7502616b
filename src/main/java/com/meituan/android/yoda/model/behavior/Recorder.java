package com.meituan.android.yoda.model.behavior;

import com.meituan.android.yoda.model.behavior.collection.DataKeeper;
import com.meituan.android.yoda.model.behavior.tool.TouchEventDispatcher;

/**
 * The touch behaviour recording of a verification session.
 */
public final class Recorder {

    private Recorder() {
    }

    /**
     * Ends the session: buffered touches and kept behaviour are dropped.
     */
    public static void unbind() {
        TouchEventDispatcher.recycle();
        DataKeeper.getSingleInstance().clear();
    }
}
