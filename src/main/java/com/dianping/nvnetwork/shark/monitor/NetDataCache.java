/*
 * Keeps the latest NetStatusData for each network id: an update with a known id replaces the
 * earlier entry, and get returns null for an unknown id.
 */
package com.dianping.nvnetwork.shark.monitor;

import android.support.annotation.NonNull;
import android.util.SparseArray;

class NetDataCache {
    private SparseArray<NetStatusData> list = new SparseArray<>(8);

    void update(@NonNull NetStatusData data) {
        list.put(data.networkId, data);
    }

    NetStatusData get(int networkId) {
        return list.get(networkId);
    }

}
