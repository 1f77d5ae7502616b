/*
 * Tracks the connections that are currently open: a connection is added on connect success and
 * dropped on close or failure, all under the list's own monitor.
 */
package com.dianping.nvtunnelkit.core;

import com.dianping.nvtunnelkit.conn.NvConnection;
import com.dianping.nvtunnelkit.conn.NvConnectionListener;
import com.dianping.nvtunnelkit.logger.LogTagUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class NvConnectionCollector<T extends NvConnection> implements NvConnectionListener<T> {

    private static final String TAG = LogTagUtils.logTag("NvConnectionCollector");

    private final List<T> mNvConnections = new ArrayList<>();

    @Override
    public void onConnectSuccess(T connection) {
        synchronized (mNvConnections) {
            if (!mNvConnections.contains(connection)) {
                mNvConnections.add(connection);
                // Wakes any thread waiting on this list's monitor once a new connection is added;
                // a duplicate is skipped and wakes nobody.
                mNvConnections.notifyAll();
            }
        }
    }

    @Override
    public void onConnectClosed(T connection) {
        synchronized (mNvConnections) {
            mNvConnections.remove(connection);
        }
    }

    @Override
    public void onConnectFailed(T connection, Throwable error) {
        synchronized (mNvConnections) {
            mNvConnections.remove(connection);
        }
    }

    protected String getTag() {
        return TAG;
    }

    public List<T> getNvConnections() {
        // Returns the live list, not a copy, which the callbacks lock while changing it.
        return mNvConnections;
    }

}
