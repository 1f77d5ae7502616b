/*
 * Decides, from a JSON risk configuration fetched from MTGuard, whether a request URL is under
 * risk control and whether the feature is on for a network. updateSignatureConfig compares the
 * fetched string with the cached copy and, only when it differs, reparses it through
 * parseSignatureObject into riskConfigInfo. isRiskAvailable refreshes the configuration before
 * reading per-network flags. isRiskDomainUrl uses the configuration last loaded and applies the
 * white host, black host and black URL lists in that order.
 */
package com.meituan.android.risk.mapi.strategy;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.meituan.android.common.mtguard.MTGuard;
import com.meituan.android.risk.mapi.MTRisk;
import com.meituan.android.risk.mtretrofit.bean.RiskConfigInfo;
import com.meituan.android.risk.mapi.monitor.log.LogTracker;
import com.meituan.android.risk.mapi.utils.ReflectUtil;

public class RiskStrategyManager {

    public static final String TAG = "RiskStrategyManager";

    private static Object sLock = new Object();
    private static RiskStrategyManager sInstance = null;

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

    //金融风控各个功能的配置信息
    private String riskConfigString = null;
    /**
     * Parsed form of riskConfigString; null makes isRiskDomainUrl answer false and isRiskAvailable
     * answer true.
     */
    private RiskConfigInfo riskConfigInfo = null;

    private RiskStrategyManager() {

    }

    /**
     * Returns true only when the configuration was parsed or cleared on this call; an unchanged
     * string, a null context or a parse failure give false.
     */
    public synchronized boolean updateSignatureConfig(Context context) {
        if (context == null) {
            return false;
        }

        String riskConfigString = MTGuard.getRiskConfig();
        if (TextUtils.isEmpty(riskConfigString)) {
            if (!TextUtils.isEmpty(this.riskConfigString)) {
                //getRiskConfig以前不为空，此时为空，配置从有到无，需要配置
                return parseSignatureObject(riskConfigString);
            }
        } else {
            if (TextUtils.isEmpty(this.riskConfigString)) {
                //getRiskConfig以前为空，此时不为空，配置从无到有，需要配置
                return parseSignatureObject(riskConfigString);
            } else {
                // equalsIgnoreCase treats a change in letter case alone as no change, so it is not
                // reparsed.
                if (this.riskConfigString.equalsIgnoreCase(riskConfigString)) {
                    //配置都没有变化，不用处理
                } else {
                    return parseSignatureObject(riskConfigString);
                }
            }
        }

        return false;
    }

    public boolean parseSignatureObject(String configString) {
        // An empty string clears both fields, so a configuration that disappears makes
        // isRiskDomainUrl answer false.
        if (TextUtils.isEmpty(configString)) {
            riskConfigInfo = null;
            this.riskConfigString = "";
            return true;
        }

        try {
            riskConfigInfo = new Gson().fromJson(configString, RiskConfigInfo.class);
        } catch (Exception e) {
            return false;
        }

        this.riskConfigString = configString;

        return true;
    }

    public synchronized boolean isRiskDomainUrl(String url, String host) {
        if (riskConfigInfo == null) {
            return false;
        }

        if (TextUtils.isEmpty(url)) {
            return false;
        }

        Uri uri = null;
        try {
            uri = Uri.parse(url);
        } catch (Exception e) {
            LogTracker.trace(TAG, "parse url error " + e.getMessage(), true);
        }

        if (uri == null) {
            return false;
        }

        String uriHost = uri.getHost();
        // A non-empty host argument replaces the URL's own host in every list check and in the
        // black URL prefix.
        if (!TextUtils.isEmpty(host)) {
            uriHost = host;
        }

        try {
            //先白名单白过滤，不在白名单的接口，直接拦截
            boolean isFind = false;
            // Domain match: entry "a.com" accepts "a.com" and "x.a.com" but not "xa.com". An empty
            // or absent white list rejects every URL.
            if (riskConfigInfo.white_host != null && riskConfigInfo.white_host.size() > 0) {
                for (int i = 0; i < riskConfigInfo.white_host.size(); i++) {
                    String whiteHost = riskConfigInfo.white_host.get(i);
                    // A null uriHost, as from a URL without a host and no host argument, throws
                    // here and the catch below returns false.
                    if (uriHost.equals(whiteHost) || uriHost.endsWith(whiteHost.startsWith(".") ? whiteHost : "." + whiteHost)) {
                        isFind = true;
                        break;
                    }
                }
            }

            if (!isFind) {
                return false;
            }

            isFind = false;
            //在风控黑域名名单里，直接拦截
            if (riskConfigInfo.black_host != null && riskConfigInfo.black_host.size() > 0) {
                for (int i = 0; i < riskConfigInfo.black_host.size(); i++) {
                    String blackHost = riskConfigInfo.black_host.get(i);
                    // Black hosts match exactly, so entry a.com does not exclude pay.a.com.
                    if (uriHost.equals(blackHost)) {
                        isFind = true;
                        break;
                    }
                }
            }

            if (isFind) {
                return false;
            }


            //判断是否在风控黑URL名单里
            String hostPath = uriHost + uri.getPath();
            if (TextUtils.isEmpty(hostPath)) {
                return false;
            }

            isFind = false;
            if (riskConfigInfo.black_url != null && riskConfigInfo.black_url.size() > 0) {
                for (int i = 0; i < riskConfigInfo.black_url.size(); i++) {
                    String blackUrl = riskConfigInfo.black_url.get(i);
                    // Prefix match on host plus path: entry a.com/pay excludes a.com/pay/order and
                    // also a.com/payment.
                    if (hostPath.startsWith(blackUrl)) {
                        isFind = true;
                        break;
                    }
                }
            }

            if (isFind) {
                return false;
            }
        } catch (Exception e) {
            LogTracker.trace(TAG, "parse isRiskDomainUrl error " + e.getMessage(), true);
            return false;
        }
        // Reached only when the host is white-listed and matches no black host or black URL
        // prefix.
        return true;
    }

    public boolean isRiskAvailable(Context context, MTRisk.NETWORK network) {
        if (network == null) {
            return true;
        }

        if (context == null) {
            context = ReflectUtil.getAppContext();
            if (context == null) {
                return true;
            }
        }

        // Refreshes the configuration first so a new MTGuard string takes effect on this call; the
        // result is not needed.
        updateSignatureConfig(context);

        // Read once into a local so the null check and the flag read use the same object; no
        // configuration means the feature is on.
        RiskConfigInfo config = riskConfigInfo;
        if (config == null || config.available == null) {
            return true;
        }

        // Any network other than MT reads the mapi flag.
        if (network == MTRisk.NETWORK.MT) {
            return config.available.mt;
        } else {
            return config.available.mapi;
        }

    }
}
