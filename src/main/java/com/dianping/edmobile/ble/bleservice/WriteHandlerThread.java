/*
 * A named HandlerThread whose cancel quits its looper, dropping messages not yet handled.
 */
package com.dianping.edmobile.ble.bleservice;

import android.os.HandlerThread;

/**
 * 蓝牙写消息的线程
 */
class WriteHandlerThread extends HandlerThread {

    WriteHandlerThread(String name) {
        super(name);
    }

    void cancel() {
        quit();
    }
}
