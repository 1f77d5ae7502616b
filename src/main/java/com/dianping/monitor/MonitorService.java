package com.dianping.monitor;

/**
 * Reports one network call (command, network type, tunnel, status code, sizes, time).
 */
public interface MonitorService {
    void pv3(long time, String command, int network, int tunnel, int code, int requestBytes, int responseBytes,
             int responseTime, String ip, int samplingRate);

    void pv4(long time, String command, int network, int tunnel, int code, int requestBytes, int responseBytes,
             int responseTime, String ip, String extend, int samplingRate);
}
