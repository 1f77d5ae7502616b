package com.meituan.android.privacy.interfaces.monitor;

import android.support.annotation.WorkerThread;

/**
 * the location info saved
 */
public interface LocationHistoryRecorder {
    /**
     * call back the location info saved
     *
     * @param latitude  latitude
     * @param longitude longitude
     */
    @WorkerThread
    void onLocationSaved(double latitude, double longitude);
}
