package com.dianping.util.logger;

/**
 * A speed measurement with named steps; see MapiLogger.startSpeedTracing.
 */
public interface ISpeedMonitor {

    void start(String name);

    void record(String step);

    void report();
}
