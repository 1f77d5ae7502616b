/*
 * Configuration model holding URL and host filter lists plus per-channel switches that decide
 * whether risk headers are assembled. @Keep on this class and on the nested switch class stops the
 * shrinker from removing or renaming their fields.
 */
package com.meituan.android.risk.mtretrofit.bean;

import android.support.annotation.Keep;

import java.util.List;

/**
 * 是否可以进行风控头拼装的配置
 */
@Keep
public class RiskConfigInfo {
    /**
     * black_url 黑名单url，把对应任一链接进行过滤
     * white_host 白名单host，在白名单内host不灌输相关参数
     * black_host 黑名单host，在黑名单内host进行过滤，不进入风控逻辑
     * available 风控三端的可用状态，目前有集团风控、mapi、dpmrn 三端
     */
    public List<String> black_url;
    public List<String> white_host;
    public List<String> black_host;
    public RiskSwitch available;

    @Keep
    public static class RiskSwitch {
        public boolean mapi;
        public boolean mt;
        public boolean dpMrn;
    }
}
