package com.meituan.android.risk.mapi;

import android.content.Context;

import com.meituan.android.risk.mapi.strategy.RiskStrategyManager;

/**
 * 风控框架的入口，对外暴露可用性判断的方法。
 * 具体的判断规则见 {@link RiskStrategyManager}
 */
public class MTRisk {
    /**
     * 网络类型：0-注册在 nvnetwork 框架下的接口，1-注册在 mapi 框架下的接口
     */
    public enum NETWORK {
        MT, MAPI
    }

    public static final int NETWORK_MT = 0;
    public static final int NETWORK_MAPI = 1;

    /**
     * 判断风控框架是否可以参与拦截
     *
     * @param context
     * @param network 网络类型
     * @return true 风控框架可以参与网络请求过程；false 风控框架无法参与网络请求过程
     */
    public static boolean isAvailable(Context context, NETWORK network) {
        return RiskStrategyManager.getInstance().isRiskAvailable(context, network);
    }

    /**
     * 判断风控框架是否可以参与拦截
     *
     * @param context
     * @param network 网络类型：0-注册在 nvnetwork 框架下的接口，其他值按 mapi 框架处理
     * @return true 风控框架可以参与网络请求过程；false 风控框架无法参与网络请求过程
     */
    public static boolean isAvailable(Context context, int network) {
        NETWORK n = NETWORK.MAPI;
        // Only 0, the ordinal of MT, maps to MT. Any other int, including negatives, is treated as
        // MAPI. NETWORK_MT and NETWORK_MAPI must keep matching the enum ordinals.
        if (network == NETWORK.MT.ordinal()) {
            n = NETWORK.MT;
        }
        return RiskStrategyManager.getInstance().isRiskAvailable(context, n);
    }

}
