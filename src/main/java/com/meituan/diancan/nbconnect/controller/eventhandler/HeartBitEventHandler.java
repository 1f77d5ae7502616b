/*
 * Singleton map from a remote uuid to the System.currentTimeMillis() of its latest heartbeat;
 * checkDevice() stamps the time and reset() drops it.
 */
package com.meituan.diancan.nbconnect.controller.eventhandler;

import android.text.TextUtils;

import com.meituan.diancan.nbconnect.core.BaseDevice;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 客户端记录每个服务端 (按 uuid) 最后一次心跳回复的时间; 断开时清除
 */
public class HeartBitEventHandler {
    private static final HeartBitEventHandler instance = new HeartBitEventHandler();
    private final ConcurrentHashMap<String, Long> lastHeartBitTime = new ConcurrentHashMap<>();

    public static HeartBitEventHandler getInstance() {
        return instance;
    }

    public void checkDevice(String remoteUuid) {
        // A null or empty uuid is skipped; a repeated uuid just gets the newer time.
        if (!TextUtils.isEmpty(remoteUuid)) {
            lastHeartBitTime.put(remoteUuid, System.currentTimeMillis());
        }
    }

    public void reset(BaseDevice baseDevice) {
        // A null device or one without a uuid leaves the map unchanged.
        if (baseDevice != null && !TextUtils.isEmpty(baseDevice.getUuid())) {
            lastHeartBitTime.remove(baseDevice.getUuid());
        }
    }
}
