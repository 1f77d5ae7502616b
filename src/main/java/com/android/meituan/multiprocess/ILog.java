package com.android.meituan.multiprocess;

import java.util.Map;

/**
 * Receives the IPC events IPCLog records (event name and its values).
 */
public interface ILog {
    void onLog(String eventName, Map<String, String> values);
}
