package com.dianping.nvtunnelkit.ext;

/**
 * 动态配置数据类
 */
public class SmartRoutingConfig {

    /**
     * 竞速次数
     */
    public int racingPingTimes = 3;

    /**
     * 一段时间内rtt列表数量大小
     */
    public int wifiRttResultNum = 20;

    /**
     * 触发竞速赛道，一段时间内，rtt列表包含的异常rtt个数(rtt>racetrackX || rtt < 0)
     * 最大值
     */
    public int racetrackHigh = 3;

    /**
     * 触发竞速赛道，一段时间内，rtt列表包含的异常rtt个数(rtt>racetrackX || rtt < 0)，
     * 次大值
     */
    public int racetrackLow = 1;

    /**
     * 竞速循环发包时间长度, 最大值
     */
    public int racingDelayHigh = 3;

    /**
     * 竞速循环发包时间长度, 次大值
     */
    public int racingDelayLow = 3;

    /**
     * 竞速循环发包间隔，WiFi
     */
    public int racingIntervalWifi = 600;

    /**
     * 竞速循环发包间隔，Celluar
     */
    public int racingIntervalCelluar = 600;

    /**
     * 通道网络差标准, 最大值
     */
    public int rttThresholdHigh = 1000;

    /**
     * 通道网络差标准, 次大值
     */
    public int rttThresholdLow = 50;

    /**
     * 隔离IP缓存有效期（毫秒）
     */
    public long isolationIPTime = 20 * 60 * 1000L;
}
