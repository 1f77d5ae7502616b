package com.dianping.util.logger;

/**
 * Source of speed monitors, handed in through MapiLogger.injectSpeedMonitorProvider.
 */
public interface ISpeedMonitorProvider {

    ISpeedMonitor createMonitor();

    ISpeedMonitor obtainMonitor(String monitorId);
}
