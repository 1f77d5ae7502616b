package com.dianping.nvtunnelkit.ext;

import com.dianping.monitor.MonitorService;

/**
 * The tunnel kit's report point: each call is handed to the MonitorService set by the tunnel
 * (BaseTunnelKit.setMonitor), and dropped while none is set.
 */
public class Monitor {

    private static final Monitor INSTANCE = new Monitor();

    private volatile MonitorService mDelegate;

    public static Monitor getInstance() {
        return INSTANCE;
    }

    public void setDelegate(MonitorService delegate) {
        mDelegate = delegate;
    }

    public void pv4(long time, String command, int network, int tunnel, int code, int requestBytes, int responseBytes,
                    int responseTime, String ip, String extend, int samplingRate) {
        MonitorService delegate = mDelegate;
        if (delegate != null) {
            delegate.pv4(time, command, network, tunnel, code, requestBytes, responseBytes, responseTime, ip, extend, samplingRate);
        }
    }
}
