/*
 * Callback with one no-argument method, invoked when queue data updates.
 */
package com.dianping.horaitv.datasource;

public interface OnQueueDataListener {
    void onUpdate();
}
