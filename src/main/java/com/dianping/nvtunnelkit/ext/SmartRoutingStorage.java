/*
 * Keeps isolated IPs in a concurrent in-memory map keyed by IP. Each entry records the time it was
 * first saved and the network type at that moment. Removal drops the given IPs, and reads return a
 * snapshot list. The constructor calls NetworkUtils.init with the application context, which
 * happens before any save asks for the network type.
 */
package com.dianping.nvtunnelkit.ext;

import android.content.Context;

import com.dianping.nvtunnelkit.utils.CollectionUtils;
import com.dianping.nvtunnelkit.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * SmartRouting 隔离IP的内存存储实现
 */
public class SmartRoutingStorage implements SmartRouting.StorageDelegate {

    private final Context mContext;
    /**
     * 隔离IP缓存，key为IP
     */
    private final Map<String, IsolationIP> mIsolationIPCache;

    public SmartRoutingStorage(Context context) {
        mContext = context.getApplicationContext();
        mIsolationIPCache = new ConcurrentHashMap<>();
        NetworkUtils.init(mContext);
    }

    @Override
    public String getAppRootPath() {
        return mContext.getApplicationInfo().dataDir;
    }

    @Override
    public void saveIsolateIP(String ip) {
        // A repeated save keeps the first entry, so its timestamp and network type stay those of
        // the first isolation.
        if (mIsolationIPCache.containsKey(ip)) {
            return;
        }
        IsolationIP isolationIP = new IsolationIP(ip, System.currentTimeMillis(), NetworkUtils.getNetworkType());
        mIsolationIPCache.put(ip, isolationIP);
    }

    @Override
    public void removeIsolateIP(Collection<String> ips) {
        if (CollectionUtils.isEmpty(ips)) {
            return;
        }
        for (String ip : ips) {
            if (mIsolationIPCache.containsKey(ip)) {
                mIsolationIPCache.remove(ip);
            }
        }
    }

    @Override
    public List<IsolationIP> getIsolationIPs() {
        // The values are copied so callers get a snapshot they can iterate or change without
        // touching the cache.
        return new ArrayList<>(mIsolationIPCache.values());
    }
}
