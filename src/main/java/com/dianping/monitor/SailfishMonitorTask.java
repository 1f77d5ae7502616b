package com.dianping.monitor;

/**
 * Times one traced operation: start it under a trace id, record its steps, then report it.
 */
public interface SailfishMonitorTask {
    void startSpeedMonitor(String traceId);

    void recordStep(String step);

    void report();
}
