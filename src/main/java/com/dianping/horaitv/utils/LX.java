/*
 * Writes analytics events to the Statistics channel "order_b" with a shared parameter map
 * attached. mv writes a model view for a page key, cid and event, and pv writes a page view with
 * an empty page key; each builds a fresh map from getCommonParam, then overlays any caller
 * parameters.
 */
package com.dianping.horaitv.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;

import com.dianping.horaitv.TvApplication;
import com.dianping.horaitv.horaibase.UUidManager;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;

import java.util.HashMap;

public class LX {

    /**
     * A String key is used as it is; any other object goes through AppUtil.generatePageInfoKey.
     */
    private static String getPageInfoKey(Object pageInfoKey) {
        return pageInfoKey instanceof String ? (String) pageInfoKey
                : AppUtil.generatePageInfoKey(pageInfoKey);
    }

    private static HashMap<String, Object> addCommonParameter(HashMap<String, Object> params) {
        HashMap<String, Object> result = getCommonParam();
        if (params != null) {
            // Caller parameters are applied last, so a caller key such as "version" overrides the
            // common value.
            result.putAll(params);
        }
        return result;
    }

    @NonNull
    public static HashMap<String, Object> getCommonParam() {
        HashMap<String, Object> params = new HashMap<>();
        // Keys are added in order, so if a step throws, e.g. the package is not found, the keys
        // already put stay and later ones are missing; the exception is swallowed and the partial
        // map is returned.
        try {
            params.put("unionId", UUidManager.INSTANCE.getUUid());
            params.put("is_test", Environment.isDebug() ? 1 : 0);
            PackageManager pm = TvApplication.instance().getApplicationContext().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(TvApplication.instance().getPackageName(), 0);
            String versionName = pi.versionName;
            params.put("version", versionName);
            params.put("channel", Environment.source());
        } catch (Exception e) {
        }
        return params;
    }

    public static void mv(Object pageInfoKey, String cid, String event) {
        Statistics.getChannel("order_b").writeModelView(getPageInfoKey(pageInfoKey),
                event, addCommonParameter(null), cid);
    }

    public static void mv(Object pageInfoKey, String cid, String event,
                          HashMap<String, Object> params) {
        Statistics.getChannel("order_b").writeModelView(getPageInfoKey(pageInfoKey),
                event, addCommonParameter(params), cid);
    }

    public static void pv(String pageFlag) {
        Statistics.getChannel("order_b").writePageView("", pageFlag, addCommonParameter(null));
    }
}
