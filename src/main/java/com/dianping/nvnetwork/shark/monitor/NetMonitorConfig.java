/*
 * Process-wide holder of network-monitor settings read from a JSON config. setConfig(JSONObject)
 * copies the enable flag, report rate, ping host and throughput window minimums into volatile
 * fields. Other getters read the current JSON on each call and fall back to built-in defaults when
 * a key is missing or cannot be parsed. Two settings are "a|b" strings split into two values.
 */
package com.dianping.nvnetwork.shark.monitor;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetMonitorConfig {

    private static volatile NetMonitorConfig mInstance;

    /**
     * Defaults in milliseconds; the RTT weak-line getters divide theirs by 1000.
     */
    private static final double defaultPingTimeOut = 750;
    private static final double defaultPingInterval = 60000; //定时ping 时间
    private static final double defaultPingIntervalForWeak = 10000; //定时探测时间
    private static final double defaultMinModerateTime = 200;
    private static final int defaultGoodMaxTime = 180;
    private static final int defaultModerateMaxTime = 400;
    private static final int defaultThroughPutRate = 1024;

    private static final double defaultTcpRttWeakLine = 350; //tcp建连rtt 弱网判断线

    private static final double defaultHttpRttWeakLine = 650;
    private static final double defaultThroughPutWeakLine = 5120;

    //根据 qos config配置默认的ping地址
    private static final String defaultPingHost = "shark.example";
    /**
     * Starts as an empty object, so every getter returns its default until a config is set.
     */
    private JSONObject config;

    private static final List<Integer> defaultPingPorts = Arrays.asList(80,443);

    private volatile String pingHost;
    private volatile boolean netMonitorEnable;
    private volatile int netMonitorReportSimpleRate;

    /**
     * Initial values match the fallbacks used in setConfig(JSONObject): 2 requests and 8000 bytes.
     */
    private volatile int minCalculateThroughputRequestSizeForWindow = 2;
    private volatile int minCalculateThroughputReceiveBytesForWindow = 8 * 1000;


    private NetMonitorConfig() {
        config = new JSONObject();
        pingHost = defaultPingHost;
    }

    public static NetMonitorConfig instance() {
        if (mInstance == null) {
            synchronized (NetMonitorConfig.class) {
                if (mInstance == null) {
                    mInstance = new NetMonitorConfig();
                }
            }
        }
        return mInstance;
    }


    /**
     * Replaces only the JSON. The cached enable flag, report rate, ping host and throughput
     * minimums keep their old values, while getters that read the JSON see the new one; a
     * malformed string throws and the old config stays.
     */
    public void setConfig(String newConfig) throws JSONException {
        config = new JSONObject(newConfig);
    }

    public void setConfig(JSONObject newConfig) {
        if(newConfig == null ){
            return;
        }

        config = newConfig;
        // With the keys absent, monitoring is off and the report rate is 0.
        netMonitorEnable = config.optBoolean("NetMonitor.Enable", false);
        netMonitorReportSimpleRate = config.optInt("NetMonitor.ReportSimpleRate", 0);
        pingHost = config.optString("NetMonitor.DefaultPingHost", defaultPingHost);
        minCalculateThroughputRequestSizeForWindow = config.optInt("NetMonitor.minCalTPWinReqSize",2);
        minCalculateThroughputReceiveBytesForWindow = config.optInt("NetMonitor.minCalTPWinRevSize",8000);
    }

    //单位毫秒
    public double getPingTimeOut() {
        /**
         * 750|200
         */
        String pingTp = config.optString("NetMonitor.PingTP", null);
        // "750|200" gives 750. Both fields are required: "750" or "750|" splits to one element and
        // yields the default, as does a value that is not a number.
        if (pingTp != null) {
            String[] pings = pingTp.split("\\|");
            if (pings != null && pings.length >= 2 && !TextUtils.isEmpty(pings[0])) {
                try {
                    return Double.parseDouble(pings[0]);
                } catch (Exception e) {
                    return defaultPingTimeOut;
                }
            }
        }
        return defaultPingTimeOut;
    }


    public double getModerateTime() {
        /**
         * 750|200
         */
        String pingTp = config.optString("NetMonitor.PingTP", null);
        if (pingTp != null) {
            String[] pings = pingTp.split("\\|");
            // Second field of the same setting, e.g. "750|200" gives 200; if it is missing or not
            // a number, the result is the default 200.
            if (pings != null && pings.length >= 2 && !TextUtils.isEmpty(pings[1])) {
                try {
                    return Double.parseDouble(pings[1]);
                } catch (Exception e) {
                    return defaultMinModerateTime;
                }
            }
        }
        return defaultMinModerateTime;
    }


    /**
     * The good limit comes from the first field, e.g. "100|300" gives 100. Missing, empty or bad
     * input gives 180.
     */
    public int getGoodThresholdTime(){
        /**
         * 100|300
         */
        String thresholdTime = config.optString("NetMonitor.ThresholdTime", null);
        if (thresholdTime != null) {
            String[] thresholdTimes = thresholdTime.split("\\|");
            // The emptiness check is on the second field, yet the first is parsed. "100|" splits
            // to one element and gives 180 even though the first field is set, and "|300" fails to
            // parse "" and also gives 180.
            if (thresholdTimes != null && thresholdTimes.length >= 2 && !TextUtils.isEmpty(thresholdTimes[1])) {
                try {
                    return Integer.parseInt(thresholdTimes[0]);
                } catch (Exception e) {
                    return defaultGoodMaxTime;
                }
            }
        }
        return defaultGoodMaxTime;
    }


    /**
     * The moderate limit comes from the second field, e.g. "100|300" gives 300. Missing, empty or
     * bad input gives 400.
     */
    public int getModerateThresholdTime(){
        /**
         * 100|300
         */
        String thresholdTime = config.optString("NetMonitor.ThresholdTime", null);
        if (thresholdTime != null) {
            String[] thresholdTimes = thresholdTime.split("\\|");
            if (thresholdTimes != null && thresholdTimes.length >= 2 && !TextUtils.isEmpty(thresholdTimes[1])) {
                try {
                    return Integer.parseInt(thresholdTimes[1]);
                } catch (Exception e) {
                    return defaultModerateMaxTime;
                }
            }
        }
        return defaultModerateMaxTime;
    }

    public double getPingInterval() {
        // Milliseconds, default 60000; the weak-network interval below defaults to 10000.
        return config.optDouble("NetMonitor.PingInterval", defaultPingInterval);
    }

    public double getPingIntervalForWeak() {
        return config.optDouble("NetMonitor.PingIntervalForWeak", defaultPingIntervalForWeak);
    }


    public double getTcpRttWeakLine() {
        // Returns seconds: the value in milliseconds divided by 1000, so the default 350 becomes
        // 0.35.
        return config.optDouble("NetMonitor.TcpRttWeakLine", defaultTcpRttWeakLine) / 1000;
    }

    //http rtt 使用650
    public double getHttpRttWeakLine() {
        return config.optDouble("NetMonitor.HttpRttWeakLine", defaultHttpRttWeakLine) / 1000;
    }

    public double getThroughPutWeakLine() {
        // Not scaled, unlike the RTT lines; the default is 5120.
        return config.optDouble("NetMonitor.ThroughPutWeakLine", defaultThroughPutWeakLine);
    }

    public int getThroughPutRate() {
        return config.optInt("NetMonitor.ThroughPutRate", defaultThroughPutRate);
    }


    public String getPingHost() {
        return pingHost;
    }


    public boolean getPingReportFlag() {
        return config.optBoolean("NetMonitor.PingReport", false);
    }

    public boolean getNetMonitorAndroidEnable() {
        return netMonitorEnable;
    }

    public int getNetMonitorReportSimpleRate() {
        return netMonitorReportSimpleRate;
    }

    public List<Integer> getPorts() {
        JSONArray defaultPingPorts = config.optJSONArray("NetMonitor.DefaultPingPorts");

        // Configured ports are used when the array has any entries; an absent or empty array gives
        // 80 and 443.
        List<Integer> pingports = jsonArrayToList(defaultPingPorts);

        if (pingports.size() > 0) {
            return pingports;
        }
        // Fixed-size list from Arrays.asList, so callers cannot add or remove ports.
        return NetMonitorConfig.defaultPingPorts;
    }

    private List<Integer> jsonArrayToList(JSONArray jsonArray) {
        List<Integer> integers = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                // optInt gives 0 for an entry that is not a number.
                integers.add(jsonArray.optInt(i));
            }
        }
        return integers;
    }

    public int getMinCalculateThroughputRequestSize() {
        return minCalculateThroughputRequestSizeForWindow;
    }

    public int getMinCalculateThroughputReceiveBytesForWindow() {
        return minCalculateThroughputReceiveBytesForWindow;
    }
}
