/*
 * Loads two remotely delivered JSON configs through Horn, parses them with Gson into static beans,
 * and exposes the beans plus boolean switches read from the common config. Nothing is loaded until
 * initNetTunnelConfig runs; before a config arrives, the getters return null and the switches
 * return fixed fallbacks. Each update replaces the whole bean, so readers see either the old
 * config or the new one, never a mix.
 */
package com.sankuai.meituan.kernel.net.tunnel;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.networklog.Logan;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;
import com.sankuai.android.jarvis.Jarvis;
import com.sankuai.meituan.kernel.net.base.NetAnalyseInfoSingleton;

import java.util.List;

/**
 * 通道开关配置
 */
public class TunnelConfig {

    //通道long tunnel开关配置，长连通道开关配置
    private static final String TUNNEL_SWITCH_HORN_NAME = "network_tunnel_switch_config";
    /**
     * Volatile because it is written from the executor and the Horn callbacks and read from
     * request threads.
     */
    private static volatile TunnelConfigBean sConfigBean;
    //tunnel 公共配置 不接受本地缓存
    private static final String TUNNEL_COMMON_CONFIG_HORN_NAME = "network_tunnel_common_config_v1";
    private static volatile TunnelCommonConfig sCommonConfig;

    public static void initNetTunnelConfig() {
        Jarvis.obtainExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The switch config is seeded from Horn's cache before the callbacks are
                // registered, so it can be available before the first remote update. The common
                // config gets no such seeding.
                TunnelConfig.setConfigBean(Horn.accessCache(TUNNEL_SWITCH_HORN_NAME));
                Horn.register(TunnelConfig.TUNNEL_SWITCH_HORN_NAME, new HornCallback() {
                    @Override
                    public void onChanged(boolean enable, String result) {
                        System.out.println("TunnelConfig, result: " + result);
                        // A disabled or empty update leaves the previous bean in place rather than
                        // clearing it.
                        if (enable && !TextUtils.isEmpty(result)) {
                            TunnelConfig.setConfigBean(result);
                        }
                    }
                });

                Horn.register(TunnelConfig.TUNNEL_COMMON_CONFIG_HORN_NAME, new HornCallback() {
                    @Override
                    public void onChanged(boolean enable, String result) {
                        System.out.println("TunnelCommonConfig, result: " + result);
                        if (enable && !TextUtils.isEmpty(result)) {
                            TunnelConfig.setCommonConfigBean(result);
                        }
                    }
                });
            }
        });

    }

    @Nullable
    public static TunnelConfigBean getConfigBean() {
        return sConfigBean;
    }

    private static void setConfigBean(String bean) {
        if (TextUtils.isEmpty(bean)) {
            return;
        }
        try {
            // Gson keeps field initializers for keys missing from the JSON, so those fields fall
            // back to the defaults in the bean class. On a parse error the previous bean stays.
            sConfigBean = new Gson().fromJson(bean, TunnelConfigBean.class);
        } catch (Exception e) {
            catchException(e);
        }
    }

    @Nullable
    public static TunnelCommonConfig getCommonConfig() {
        return sCommonConfig;
    }

    /**
     * Null-safe read: before the common config loads, this returns false, the same as the field
     * default.
     */
    public static boolean enableRisk() {
        if(sCommonConfig == null){
            return false;
        }
        return sCommonConfig.enableRiskComponent;
    }

    public static boolean enableInjectorRisk() {
        if(sCommonConfig == null){
            return false;
        }
        return sCommonConfig.enableInjectorRisk;
    }

    public static boolean enableMsiPureShark() {
        // Unlike the other switches, this one returns true when no common config has arrived,
        // which matches its field default.
        if(sCommonConfig == null){
            return true;
        }
        return sCommonConfig.enableMsiPureShark;
    }

    @Deprecated
    public static boolean msiNewCheckContentType() {
        // Always false, whatever the config says.
        return false;
    }

    public static boolean enableResponseHandler(){
        if(sCommonConfig == null){
            return false;
        }
        return sCommonConfig.enableResponseHandler;
    }

    private static void setCommonConfigBean(String bean) {
        if (TextUtils.isEmpty(bean)) {
            return;
        }
        try {
            sCommonConfig = new Gson().fromJson(bean, TunnelCommonConfig.class);
        } catch (Exception e) {
            catchException(e);
        }
    }

    /**
     * The stack trace goes to stdout only when debug is enabled, but it is written to Logan every
     * time.
     */
    private static void catchException(Exception e) {
        String error = Log.getStackTraceString(e);
        if (NetAnalyseInfoSingleton.enableDebug()) {
            System.out.println("catchException error: " + error);
        }
        Logan.w(error, 3);
    }

    /**
     * The two lists stay null when their keys are missing from the JSON.
     */
    public static final class TunnelConfigBean {

        @SerializedName("enable")
        public boolean enable = false;

        @SerializedName("long_tunnel_white_list")
        public List<String> longTunnelWhiteList;

        @SerializedName("short_tunnel_white_list")
        public List<String> shortTunnelWhiteList;

    }

    public static final class TunnelCommonConfig {
        @SerializedName("trace_id_switch")
        public boolean traceIdSwitch = true;

        @SerializedName("trace_id_host_list")
        public List<String> traceIdHostList;

        @SerializedName("use_risk_component")
        public boolean enableRiskComponent = false;

        @SerializedName("use_risk_at_injector")
        public boolean enableInjectorRisk = false;

        @SerializedName("enable_msi_pure_shark")
        public boolean enableMsiPureShark = true;

        @SerializedName("enable_response_handler")
        public boolean enableResponseHandler = false;
    }
}
