/*
 * Decides through RiskStrategyManager whether a URL needs risk parameters, and builds those
 * parameters. makeRiskUrl adds platform, version name, package name and a fixed csecversion to the
 * URL unless already present. makeRiskHeader returns just the user id, uuid, dpid and token
 * entries the caller's headers lack, fetching uuid and dpid through PassportUtils. takeHeaders
 * merges such entries into the caller's map and renders the result as text.
 */
package com.meituan.android.risk.mapi.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.meituan.android.risk.mapi.bean.User;
import com.meituan.android.risk.mapi.strategy.RiskStrategyManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class RiskCommonParamUtils {
    public static final String SEC_VERSION = "csecversion";
    public static final String SEC_VERSION_NAME = "csecversionname";
    public static final String SEC_PKG_NAME = "csecpkgname";
    public static final String SEC_PLATFORM = "csecplatform";
    public static final String TOKEN = "token";
    public static final String PASSPORT_TOKEN = "token";
    public static final String UUID = "csecuuid";
    public static final String USER_ID = "csecuserid";
    public static final String DPID = "csecdpid";
    public static final String EP_TOKEN = "eptoken";
    public static final String EP_UID = "csecepuid";
    public static final String SEC_YODA_KEY = "sec-yoda-check";
    public static final String SEC_YODA_VALUE = "true";
    public static final String YODA_READY = "yodaReady";
    public static final String YODA_VERSION = "yodaVersion";

    public static final String YODA_FLAG = "native";
    
    public static final String CONTENT_TYPE = "Content-Type";
    public static final String UTF_8 = "UTF-8";
    private static String dpPackageName = "com.dianping.v1";

    //添加公共url参数
    public static String makeRiskUrl(Context context, String url, User user, User epUser) {
        if (context == null || TextUtils.isEmpty(url)) {
            return url;
        }

        Uri uri = Uri.parse(url);
        if (uri == null) {
            return url;
        }
        // The builder starts from a second parse, while uri keeps the original query for the key
        // checks and for the trailing-ampersand text reused below.
        Uri.Builder builder = Uri.parse(url).buildUpon();

        // When the encoded query ends in '&', appendQueryParameter would add another separator,
        // turning ?a=1& into ?a=1&&csecplatform=1, so the first new pair is instead concatenated
        // onto the original query text, giving ?a=1&csecplatform=1.
        boolean queryAppend = false;
        if (!TextUtils.isEmpty(uri.getQuery())) {
            String uriQuery = uri.getEncodedQuery();
            if (uriQuery != null && uriQuery.endsWith("&")) {
                queryAppend = true;
            }

        }
        // Keys already in the URL are never overwritten, even when present with an empty value.
        Set<String> keyName = uri.getQueryParameterNames();
        // csecplatform
        if (keyName == null || !keyName.contains(SEC_PLATFORM)) {
            if (queryAppend) {
                String query = uri.getEncodedQuery();
                query = query + SEC_PLATFORM + "=" + Consts.PLATFORM;
                builder.encodedQuery(query);
                // Every concatenation branch rebuilds from the original uri query, so clearing the
                // flag keeps a later branch from replacing the pair just added; later pairs go
                // through appendQueryParameter.
                queryAppend = false;
            } else {
                builder.appendQueryParameter(SEC_PLATFORM, Consts.PLATFORM);
            }
        }
        //csec_version_name
        if (keyName == null || !keyName.contains(SEC_VERSION_NAME)) {
            String appVersionName = AppUtils.getVersionName(context);
            if (!TextUtils.isEmpty(appVersionName)) {
                if (queryAppend) {
                    String query = uri.getEncodedQuery();
                    query = query + SEC_VERSION_NAME + "=" + appVersionName;
                    builder.encodedQuery(query);
                    queryAppend = false;
                } else {
                    builder.appendQueryParameter(SEC_VERSION_NAME, appVersionName);
                }
            }
        }
        //csec_pkg_name
        if (keyName == null || !keyName.contains(SEC_PKG_NAME)) {
            String pkgName = AppUtils.getPackageName(context);
            if (!TextUtils.isEmpty(pkgName)) {
                if (queryAppend) {
                    String query = uri.getEncodedQuery();
                    query = query + SEC_PKG_NAME + "=" + pkgName;
                    builder.encodedQuery(query);
                    queryAppend = false;
                } else {
                    builder.appendQueryParameter(SEC_PKG_NAME, pkgName);
                }
            }
        }
        // csecversion
        if (keyName == null || !keyName.contains(SEC_VERSION)) {
            // csecversion is a fixed literal rather than the app's version, and is added even when
            // the version name and package name are unavailable.
            String appVersionCode = "1.0.0.40";
            if (queryAppend) {
                String query = uri.getEncodedQuery();
                query = query + SEC_VERSION + "=" + appVersionCode;
                builder.encodedQuery(query);
            } else {
                builder.appendQueryParameter(SEC_VERSION, appVersionCode);
            }
        }

        return builder.build().toString();
    }

    //添加公共头部参数
    public static Map<String, String> makeRiskHeader(Context context, Map<String, String> headers, User user, User epUser, int bnid) {
        // Returns a new map holding only the entries to add; the caller's headers are only read,
        // and any key already present there, whatever its value, is not produced again.
        Map<String, String> map = new HashMap<>();

        // Null or empty headers act like a map lacking every key, so each entry is then added
        // whenever its source value is non-empty.
        if (user != null && !TextUtils.isEmpty(user.userId)) {
            if (headers == null || headers.size() == 0) {
                map.put(USER_ID, user.userId);
            } else {
                if (!headers.containsKey(USER_ID)) {
                    map.put(USER_ID, user.userId);
                }
            }
        }

        // getUuid runs only when the uuid header is absent, so no reflective lookup happens if the
        // caller already supplied one.
        if (headers == null || headers.size() == 0) {
            String getuuid = PassportUtils.getUuid(context, bnid);
            if (!TextUtils.isEmpty(getuuid)) {
                map.put(UUID, getuuid);
            }
        } else {
            if (!headers.containsKey(UUID)) {
                String getuuid = PassportUtils.getUuid(context, bnid);
                if (!TextUtils.isEmpty(getuuid)) {
                    map.put(UUID, getuuid);
                }
            }
        }

        //dpid
        if(ReflectUtil.isDianpingApp(context)){
            // The dpid is sought only inside the DP_PACKAGE_NAME package, a check getDpid repeats
            // itself.
            if (headers == null || headers.size() == 0) {
                String dpId = PassportUtils.getDpid(context, bnid);
                if (!TextUtils.isEmpty(dpId)) {
                    map.put(DPID, dpId);
                }
            } else {
                if (!headers.containsKey(DPID)) {
                    String dpId = PassportUtils.getDpid(context, bnid);
                    if (!TextUtils.isEmpty(dpId)) {
                        map.put(DPID, dpId);
                    }
                }
            }
        }

        if(epUser != null && !TextUtils.isEmpty(epUser.userId)){
            if (headers == null || headers.size() == 0) {
                map.put(EP_UID, epUser.userId);
            } else {
                if (!headers.containsKey(EP_UID)) {
                    map.put(EP_UID, epUser.userId);
                }
            }
        }

        // PASSPORT_TOKEN is the same key as TOKEN, "token", so a caller-supplied token header
        // suppresses the user's token; the EP token below uses its own key, so both tokens can be
        // sent together.
        if (user != null && !TextUtils.isEmpty(user.token)) {
            if (headers == null || headers.size() == 0) {
                map.put(PASSPORT_TOKEN, user.token);
            } else {
                if (!headers.containsKey(PASSPORT_TOKEN)) {
                    map.put(PASSPORT_TOKEN, user.token);
                }
            }
        }
        if (epUser != null && !TextUtils.isEmpty(epUser.token)) {
            if (headers == null || headers.size() == 0) {
                map.put(EP_TOKEN, epUser.token);
            } else {
                if (!headers.containsKey(EP_TOKEN)) {
                    map.put(EP_TOKEN, epUser.token);
                }
            }
        }

        return map;
    }

    //判断是否需要添加风控字段
    public static boolean isNeedAppendParam( Context context,String url, String host){
        //需要添加风控字段
        boolean isNeedAppend = false;

        // A blank URL, or no context from either source, means no risk parameters; otherwise the
        // signature config is updated before every domain check.
        if(TextUtils.isEmpty(url)) return false;

        if(context == null){
            context = ReflectUtil.getAppContext();
            if(context == null) return false;
        }
        RiskStrategyManager.getInstance().updateSignatureConfig(context);
        isNeedAppend = RiskStrategyManager.getInstance().isRiskDomainUrl(url, host);
        return isNeedAppend;
    }
    /**
     * Merges riskHeaders into the caller's map, mutating it, and renders every entry as key,
     * colon, value, then a comma and newline; null or empty headers return null before any merge,
     * so the risk entries are dropped too.
     */
    public static String takeHeaders(Map<String, String> headers, Map<String, String> riskHeaders) {

        if (headers == null || headers.size() == 0) { return null; }

        // Same-named keys take the riskHeaders value; a null riskHeaders throws
        // NullPointerException here.
        headers.putAll(riskHeaders);
        String headerStr = null;
        Set<Map.Entry<String, String>> entrySet = headers.entrySet();
        if (entrySet != null) {
            StringBuilder builder = new StringBuilder();
            for (Map.Entry<String, String> entry : entrySet) {
                // Empty keys are skipped and a null value prints as "null"; for example {a=1}
                // merged with {token=t} renders a:1, and token:t, each followed by a newline, in
                // the map's iteration order.
                if (entry == null || TextUtils.isEmpty(entry.getKey())) {
                    continue;
                }
                builder.append(entry.getKey());
                builder.append(":");
                builder.append(entry.getValue());
                builder.append(",\n");
            }
            headerStr = builder.toString();
        }


        return headerStr;
    }
}
