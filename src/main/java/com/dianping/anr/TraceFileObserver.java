package com.dianping.anr;

import android.os.FileObserver;
import android.os.Handler;

/**
 * Watches the ANR trace path and tells the catcher's handler (message 155)
 * each time a trace is written.
 */
public class TraceFileObserver extends FileObserver {
    private Handler handler;

    public TraceFileObserver(String path, int mask) {
        super(path, mask);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onEvent(int event, String path) {
        Handler h = handler;
        if (h != null) {
            h.obtainMessage(AnrCatchManager.MESSAGE_ANR_CATCHER).sendToTarget();
        }
    }
}
