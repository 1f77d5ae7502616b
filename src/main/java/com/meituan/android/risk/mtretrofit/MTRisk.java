/*
 * Static checks for whether risk handling applies to a network kind, delegating to the
 * RiskStrategyManager singleton. An int overload maps numeric codes onto the NETWORK enum.
 */
package com.meituan.android.risk.mtretrofit;

import android.content.Context;

import com.meituan.android.risk.mtretrofit.strategy.RiskStrategyManager;

public class MTRisk {

    public enum NETWORK {
        MT,
        MAPI,
    }

    public static final int NETWORK_MT = 0;
    public static final int NETWORK_MAPI = 1;

    /**
     * 判断api站点是否可进行风控，network 为 NETWORK 的序号，非 MT 时按 MAPI 处理
     */
    public static boolean isAvailable(Context context, int network) {
        NETWORK ne = NETWORK.MAPI;
        // Only the MT ordinal, 0, maps to MT. Any other value, such as 1 or 7, falls back to MAPI.
        if (network == NETWORK.MT.ordinal()) {
            ne = NETWORK.MT;
        }
        return isAvailable(context, ne);
    }

    public static boolean isAvailable(Context context, MTRisk.NETWORK network) {
        return RiskStrategyManager.getInstance().isRiskAvailable(context, network);
    }

    /**
     * 判断dp mrn站点是否可进行风控
     */
    public static boolean isAvailableDpMrn(Context context, MTRisk.NETWORK network) {
        return RiskStrategyManager.getInstance().isRiskAvailableDpMrn(context, network);
    }
}
