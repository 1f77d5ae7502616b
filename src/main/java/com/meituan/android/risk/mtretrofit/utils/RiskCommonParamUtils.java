/*
 * Builds the risk-control extras for an outgoing request. makeRiskUrl adds csec* query parameters
 * to a URL, makeRiskHeader builds a separate map of identity headers, and isNeedAppendParam asks
 * RiskStrategyManager whether a URL should get them at all. Both builders skip any key the request
 * already carries. Identity values come from the User objects passed in and from PassportUtils.
 * takeHeaders flattens header maps into text for logging.
 */
package com.meituan.android.risk.mtretrofit.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.meituan.android.risk.mapi.bean.User;
import com.meituan.android.risk.mapi.utils.AppUtils;
import com.meituan.android.risk.mtretrofit.strategy.RiskStrategyManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class RiskCommonParamUtils {

    /**
     * Query keys added by makeRiskUrl, together with SEC_PLATFORM.
     */
    public static final String SEC_PKG_NAME = "csecpkgname";
    public static final String SEC_VERSION_NAME = "csecversionname";
    public static final String SEC_VERSION = "csecversion";

    public static final String SEC_PLATFORM = "csecplatform";
    /**
     * USER_ID, UUID, EP_UID, EP_TOKEN, DPID and PASSPORT_TOKEN are the header keys makeRiskHeader
     * may add.
     */
    public static final String USER_ID = "csecuserid";
    public static final String UUID = "csecuuid";
    public static final String EP_UID = "csecepuid";
    public static final String EP_TOKEN = "eptoken";
    public static final String DPID = "csecdpid";
    public static final String PASSPORT_TOKEN = "token";
    public static final String CONTENT_TYPE = "Content-Type";

    public static final String SEC_YODA_KEY = "sec-yoda-check";
    public static final String SEC_YODA_VALUE = "true";
    public static final String TOKEN = "token";
    public static final String YODA_READY = "yodaReady";
    public static final String YODA_VERSION = "yodaVersion";
    public static final String YODA_FLAG = "native";
    public static final String UTF_8 = "UTF-8";

    private static String dpPackageName = ReflectUtil.DP_PACKAGE_NAME;

    /**
     * 生成风控地址
     *
     * @param originUrl
     * @return 添加参数后的地址。原来的地址不变
     */
    public static String makeRiskUrl(Context context, String originUrl, User mtUser, User epUser) {
        Uri originUri;

        // A null Context or an empty URL returns the input unchanged, because the version and
        // package names need the Context.
        if (context == null) {
            return originUrl;
        }

        if (TextUtils.isEmpty(originUrl)) {
            return originUrl;
        }

        originUri = Uri.parse(originUrl);

        if (originUri == null) {
            return originUrl;
        }

        // When the encoded query ends in '&', appendQueryParameter would add a second '&'. So the
        // first new key is written straight after the existing query through encodedQuery, and
        // isAmpersand is then cleared so later keys use appendQueryParameter. For example, ?a=1&
        // becomes ?a=1&csecplatform=1&csecversionname=… instead of ?a=1&&csecplatform=1.
        Uri.Builder builder = Uri.parse(originUrl).buildUpon();
        // query以&结尾时直接拼接到原query后
        boolean isAmpersand = !TextUtils.isEmpty(originUri.getQuery()) && originUri.getEncodedQuery().endsWith("&");

        // 获取query中的参数，方便去重
        Set<String> params = originUri.getQueryParameterNames();

        // getQueryParameterNames gives the keys already in the URL, so each csec key is skipped
        // when the caller supplied it, whatever its value.
        if (params == null || !params.contains(SEC_PLATFORM)) {
            if (isAmpersand) {
                builder.encodedQuery(new StringBuilder(originUri.getEncodedQuery()).append(SEC_PLATFORM).append("=").append(Consts.PLATFORM).toString());
                isAmpersand = false;
            } else {
                builder.appendQueryParameter(SEC_PLATFORM, Consts.PLATFORM);
            }
        }

        if (params == null || !params.contains(SEC_VERSION_NAME)) {
            // Version and package name are added only when non-empty. csecplatform and csecversion
            // are always added unless they are already present.
            String versionName = AppUtils.getVersionName(context);
            if (!TextUtils.isEmpty(versionName)) {
                if (isAmpersand) {
                    // On this branch versionName is appended without percent-encoding, whereas
                    // appendQueryParameter in the else branch encodes it.
                    builder.encodedQuery(new StringBuilder(originUri.getEncodedQuery()).append(SEC_VERSION_NAME).append("=").append(versionName).toString());
                    isAmpersand = false;
                } else {
                    builder.appendQueryParameter(SEC_VERSION_NAME, versionName);
                }
            }
        }

        if (params == null || !params.contains(SEC_PKG_NAME)) {
            String packageName = AppUtils.getPackageName(context);
            if (!TextUtils.isEmpty(packageName)) {
                if (isAmpersand) {
                    builder.encodedQuery(new StringBuilder(originUri.getEncodedQuery()).append(SEC_PKG_NAME).append("=").append(packageName).toString());
                    isAmpersand = false;
                } else {
                    builder.appendQueryParameter(SEC_PKG_NAME, packageName);
                }
            }
        }

        // csecversion必加
        if (params == null || !params.contains(SEC_VERSION)) {
            if (isAmpersand) {
                builder.encodedQuery(new StringBuilder(originUri.getEncodedQuery()).append(SEC_VERSION).append("=").append("1.0.0.50").toString());
            } else {
                builder.appendQueryParameter(SEC_VERSION, "1.0.0.50");
            }
        }

        // The builder yields a new string, so originUrl itself is left as passed.
        return builder.build().toString();
    }

    /**
     * 生成风控域名header
     *
     * @param conditionHeaders
     * @return 添加参数后的header
     */
    public static Map<String, String> makeRiskHeader(Context context, Map<String, String> conditionHeaders, User mtUser, User epUser, int riskApiEnum) {
        // Returns only the headers to add: never null, possibly empty. conditionHeaders is only
        // read. A null or empty conditionHeaders counts as having none of the keys, so a null map
        // with mtUser.userId "42" yields csecuserid=42.
        Map<String, String> headers = new HashMap<String, String>();

        if (mtUser != null && !TextUtils.isEmpty(mtUser.userId)) {
            if (conditionHeaders == null || conditionHeaders.size() == 0) {
                headers.put(USER_ID, mtUser.userId);
            } else {
                if (!conditionHeaders.containsKey(USER_ID)) {
                    headers.put(USER_ID, mtUser.userId);
                }
            }
        }

        String uuid;
        if (conditionHeaders == null || conditionHeaders.size() == 0) {
            // getUuid runs only when csecuuid is missing, so a caller-supplied uuid avoids the
            // lookup and any failure report.
            uuid = PassportUtils.getUuid(context, riskApiEnum);
            if (!TextUtils.isEmpty(uuid)) {
                headers.put(UUID, uuid);
            }
        } else {
            if (!conditionHeaders.containsKey(UUID)) {
                uuid = PassportUtils.getUuid(context, riskApiEnum);
                if (!TextUtils.isEmpty(uuid)) {
                    headers.put(UUID, uuid);
                }
            }
        }

        // csecdpid is tried only in a host whose package matches DP_PACKAGE_NAME, and getDpid is
        // called only when the key is absent.
        if (ReflectUtil.isDianpingApp(context)) {
            String dpid;
            if (conditionHeaders == null || conditionHeaders.size() == 0) {
                dpid = PassportUtils.getDpid(context, riskApiEnum);
                if (!TextUtils.isEmpty(dpid)) {
                    headers.put(DPID, dpid);
                }
            } else {
                if (!conditionHeaders.containsKey(DPID)) {
                    dpid = PassportUtils.getDpid(context, riskApiEnum);
                    if (!TextUtils.isEmpty(dpid)) {
                        headers.put(DPID, dpid);
                    }
                }
            }
        }

        // Ids and tokens are added only when non-empty. The two tokens use different keys, token
        // for mtUser and eptoken for epUser, so both can be sent together.
        if (epUser != null && !TextUtils.isEmpty(epUser.userId)) {
            if (conditionHeaders == null || conditionHeaders.size() == 0) {
                headers.put(EP_UID, epUser.userId);
            } else {
                if (!conditionHeaders.containsKey(EP_UID)) {
                    headers.put(EP_UID, epUser.userId);
                }
            }
        }

        if (mtUser != null && !TextUtils.isEmpty(mtUser.token)) {
            if (conditionHeaders == null || conditionHeaders.size() == 0) {
                headers.put(PASSPORT_TOKEN, mtUser.token);
            } else {
                if (!conditionHeaders.containsKey(PASSPORT_TOKEN)) {
                    headers.put(PASSPORT_TOKEN, mtUser.token);
                }
            }
        }

        if (epUser != null && !TextUtils.isEmpty(epUser.token)) {
            if (conditionHeaders == null || conditionHeaders.size() == 0) {
                headers.put(EP_TOKEN, epUser.token);
            } else {
                if (!conditionHeaders.containsKey(EP_TOKEN)) {
                    headers.put(EP_TOKEN, epUser.token);
                }
            }
        }

        return headers;
    }

    /**
     * 判断该请求是否需要添加风控参数
     */
    public static boolean isNeedAppendParam(Context context, String url, String host) {
        // An empty URL or an unresolvable Context means no parameters. Otherwise the signature
        // config is refreshed with the Context on every call, before RiskStrategyManager matches
        // url and host.
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        if (context == null) {
            context = ReflectUtil.getAppContext();
            if (context == null) {
                return false;
            }
        }

        RiskStrategyManager.getInstance().updateSignatureConfig(context);

        return RiskStrategyManager.getInstance().isRiskDomainUrl(url, host);
    }

    /**
     * 拼接headers,用于打印
     *
     * @return
     */
    public static String takeHeaders(Map<String, String> headers, Map<String, String> allHeaders) {
        String result = null;

        if (headers == null) {
            return null;
        }

        // headers must be non-null to get any text. allHeaders is merged into it in place, so the
        // caller's map grows, and on a shared key the allHeaders value wins.
        headers.putAll(allHeaders);

        Set<Map.Entry<String, String>> entrySet = headers.entrySet();

        if (entrySet != null) {
            StringBuilder stringBuilder = new StringBuilder();

            // Each entry with a non-empty key becomes key:value followed by ",\n", in the map's
            // iteration order. For example, {a=1} gives "a:1,\n", an empty map gives "", and a
            // null value prints as null.
            for (Map.Entry<String, String> entry : entrySet) {
                if (entry != null) {

                    if (TextUtils.isEmpty(entry.getKey())) {
                        continue;
                    }

                    stringBuilder.append(entry.getKey());
                    stringBuilder.append(":");
                    stringBuilder.append(entry.getValue());
                    stringBuilder.append(",\n");
                }
            }

            result = stringBuilder.toString();
        }

        return result;
    }
}
