/*
 * Keeps the risk configuration fetched from MTGuard and answers whether a URL or a network type
 * should go through the risk layer. updateSignatureConfig re-parses the raw config string only
 * when it differs from the one last kept, and parseSignatureObject stores both the raw string and
 * its Gson-parsed RiskConfigInfo. isRiskDomainUrl checks a host against the white and black host
 * lists, and host plus path against black URL prefixes. The availability checks refresh the config
 * first and read a per-network switch, returning true whenever the network, the context, the
 * config or its available block is missing.
 */
package com.meituan.android.risk.mtretrofit.strategy;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.meituan.android.common.mtguard.MTGuard;
import com.meituan.android.risk.mtretrofit.MTRisk;
import com.meituan.android.risk.mtretrofit.bean.RiskConfigInfo;
import com.meituan.android.risk.mtretrofit.monitor.log.LogTracker;
import com.meituan.android.risk.mtretrofit.utils.ReflectUtil;

/**
 * 风控数据的管理类：主要进行黑白名单的管理
 */
public class RiskStrategyManager {

    public static final String TAG = "RiskStrategyManager";

    // 同步锁
    private static Object sLock = new Object();
    private static RiskStrategyManager sInstance = null;

    /**
     * Last raw config accepted: null before the first parse, and empty after an empty config has
     * cleared it.
     */
    private String riskConfigString = null;

    /**
     * Parsed form of riskConfigString; while it is null, URL checks return false and availability
     * checks return true.
     */
    private RiskConfigInfo riskConfigInfo = null;


    private RiskStrategyManager() {
    }

    public static RiskStrategyManager getInstance() {
        if (sInstance == null) {
            synchronized (sLock) {
                if (sInstance == null) {
                    sInstance = new RiskStrategyManager();
                }
            }
        }
        return sInstance;
    }


    public synchronized boolean updateSignatureConfig(Context context) {
        if (context == null) {
            return false;
        }
        // An empty new config clears a non-empty kept one. A non-empty new config is parsed when
        // nothing is kept yet or when it differs from the kept one. Otherwise nothing changes. So
        // true means the config was replaced or cleared, and false also covers a failed parse.
        String configString = MTGuard.getRiskConfig();
        // 避免重复解析，需要增加校验
        if (TextUtils.isEmpty(configString)) {
            if (!TextUtils.isEmpty(riskConfigString)) {
                return parseSignatureObject(configString);
            }
        } else {
            if (TextUtils.isEmpty(riskConfigString)) {
                return parseSignatureObject(configString);
            }
            // The comparison ignores case, so a new config that differs only in letter case is not
            // re-parsed.
            if (!riskConfigString.equalsIgnoreCase(configString)) {
                return parseSignatureObject(configString);
            }
        }
        return false;
    }

    public boolean parseSignatureObject(String json) {
        if (TextUtils.isEmpty(json)) {
            // 字符串为空时清空配置
            riskConfigInfo = null;
            riskConfigString = "";
            return true;
        } else {
            try {
                //防止json和Object结构不匹配导致崩溃
                riskConfigInfo = new Gson().fromJson(json, RiskConfigInfo.class);
                // The raw string is saved only after a successful parse, so a failed parse keeps
                // the previous config and string, and the same bad string is parsed again on each
                // update.
                riskConfigString = json;

            } catch (Exception e) {
                return false;
            }
            return true;
        }

    }

    /**
     * 对hostname，fullpath进行校验
     */
    public synchronized boolean isRiskDomainUrl(String urlStr, String override) {
        if (riskConfigInfo == null) {
            return false;
        }
        if (TextUtils.isEmpty(urlStr)) {
            return false;
        }
        Uri u = null;
        try {
            u = Uri.parse(urlStr);
        } catch (Exception exception) {
            LogTracker.trace(TAG, "parse url error " + exception.getMessage(), true);
        }
        if (u == null) {
            return false;
        }
        // getHost can return null for a URL with no authority. If the white list is non-empty, the
        // first comparison then throws inside the try and the method returns false.
        String host = u.getHost();
        // A non-empty override replaces the parsed host for every list check, while the path still
        // comes from the URL.
        if (!TextUtils.isEmpty(override)) {
            host = override;
        }
        try {
            boolean whiteHost = false;
            // A missing or empty white list rejects every URL.
            if (riskConfigInfo.white_host != null && riskConfigInfo.white_host.size() > 0) {
                for (int index = 0; index < riskConfigInfo.white_host.size(); index++) {
                    // Domain match: "a.com" accepts "a.com" and "x.a.com" but not "xa.com".
                    String entry = riskConfigInfo.white_host.get(index);
                    if (host.equals(entry) || host.endsWith(entry.startsWith(".") ? entry : "." + entry)) {
                        whiteHost = true;
                        break;
                    }
                }
            }
            if (!whiteHost) {
                // 不在白名单内
                return false;
            }
            // 黑名单，完全匹配host
            boolean blackHost = false;
            if (riskConfigInfo.black_host != null && riskConfigInfo.black_host.size() > 0) {
                for (int index = 0; index < riskConfigInfo.black_host.size(); index++) {
                    if (host.equals(riskConfigInfo.black_host.get(index))) {
                        blackHost = true;
                        break;
                    }
                }
            }
            if (blackHost) {
                return false;
            }
            // For example, host a.com with path /api/v1 gives a.com/api/v1. The black_url entries
            // match by prefix, so the entry a.com/api blocks a.com/api/v1 and also a.com/apix.
            String hostPath = host + u.getPath();
            if (TextUtils.isEmpty(hostPath)) {
                return false;
            }

            boolean blackUrl = false;
            if (riskConfigInfo.black_url != null && riskConfigInfo.black_url.size() > 0) {
                for (int index = 0; index < riskConfigInfo.black_url.size(); index++) {
                    if (hostPath.startsWith(riskConfigInfo.black_url.get(index))) {
                        blackUrl = true;
                        break;
                    }
                }
            }

            // Passes only when the host is white-listed, is not an exact black-host match, and
            // host plus path is not under any black URL prefix.
            return !blackUrl;
        } catch (Exception e) {
            LogTracker.trace(TAG, "parse isRiskDomainUrl error " + e.getMessage(), true);
        }
        return false;

    }


    public boolean isRiskAvailable(Context context, MTRisk.NETWORK network) {

        if (network == null) {
            // network为空时默认可用
            return true;
        }
        if (context == null) {
            // The context is used only for the null test in updateSignatureConfig, so any non-null
            // application context is enough.
            context = ReflectUtil.getAppContext();
            if (context == null) {
                return true;
            }
        }
        updateSignatureConfig(context);
        // Read once into a local, so a concurrent clear of the config between the null checks and
        // the switch read cannot cause a null dereference.
        RiskConfigInfo info = riskConfigInfo;
        if (info == null) {
            return true;
        }
        if (info.available == null) {
            return true;
        }
        // MT reads the mt switch; every other network value reads mapi.
        if (network == MTRisk.NETWORK.MT) {
            return info.available.mt;
        } else {
            return info.available.mapi;
        }
    }

    /**
     * Same defaults as isRiskAvailable, but here the network value only decides the null default,
     * and any non-null network reads the dpMrn switch.
     */
    public boolean isRiskAvailableDpMrn(Context context, MTRisk.NETWORK network) {

        if (network == null) {
            // network为空时默认可用
            return true;
        }
        if (context == null) {
            context = ReflectUtil.getAppContext();
            if (context == null) {
                return true;
            }
        }
        updateSignatureConfig(context);
        if (riskConfigInfo == null) {
            return true;
        }
        if (riskConfigInfo.available == null) {
            return true;
        }
        return riskConfigInfo.available.dpMrn;
    }
}
