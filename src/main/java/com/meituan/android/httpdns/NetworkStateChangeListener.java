package com.meituan.android.httpdns;

/**
 * Told when the device's network changes; connectionChanged is set when the connection itself
 * (not only its kind) changed.
 */
public interface NetworkStateChangeListener {
    void onNetworkChanged(NetState network, boolean connectionChanged);
}
