/*
 * Builds the common fields attached to uploaded log records, combining values from the
 * host-supplied ILogEnvProvider with device facts from Build, Locale, TimeZone and the Wi-Fi
 * helpers. getCustomParamsForNormalLog builds its object on every call and adds location, network
 * type, scheme history and Wi-Fi data. getCustomParamsForStatisticLog builds a smaller
 * identity-only set on its first call and returns that same cached object afterwards. If a
 * JSONException interrupts either builder, the remaining fields are skipped and the fields already
 * written are still returned.
 */
package com.dianping.argus.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.dianping.argus.ILogEnvProvider;
import com.dianping.argus.model.GPSCoordinate;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 包含获取log中公共字段信息的代码
 */
public class CustomInfoGenetator {

    /**
     * Supplies identifiers, optional data, location, network type and scheme history; both builder
     * methods call into it, and the constructor stores it without a null check.
     */
    private ILogEnvProvider extraLogInfo;
    /**
     * 参予自定义信息运算的context
     */
    private Context mContext;

    public CustomInfoGenetator(Context context, ILogEnvProvider extraLogInfo) {
        this.extraLogInfo = extraLogInfo;
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public ILogEnvProvider getExtraLogInfo() {
        return extraLogInfo;
    }

    /**
     * 获取普通Log中附带的自定义参数
     *
     * @return 自定义参数 json
     */
    public JSONObject getCustomParamsForNormalLog() {
        // 用户自定义信息
        JSONObject params = extraLogInfo.getOptionalData() != null ? extraLogInfo.getOptionalData() : new JSONObject();
        // The provider's optional-data object is the base, so the keys written below overwrite any
        // same-named keys in it, and the object returned by getOptionalData is itself the one
        // being filled.
        try {
            // App UUID
            params.put("appId", extraLogInfo.getAppId());

            // Device UUID
            params.put("unionId", extraLogInfo.getUnionId());

            // 当前应用是否以 debug 版本运行
            params.put("debug", AppUtils.isDebug(mContext));

            // 平台
            params.put("platform", "Android");

            // 操作系统版本
            params.put("platVersion", Build.VERSION.RELEASE);
            // platVersion and os-build carry the same Build.VERSION.RELEASE string.
            params.put("os-build", Build.VERSION.RELEASE);

            // 品牌
            params.put("deviceBrand", Build.BRAND);

            // 型号
            params.put("deviceModel", Build.MODEL);

            // 设备指纹
            params.put("device-fingerprint", Build.FINGERPRINT);

            // 版本号
            params.put("appVersion", AppUtils.getVersionCode(mContext));

            // APP的Device ID
            params.put("dpid", extraLogInfo.getDpId());

            // 语言
            params.put("language", Locale.getDefault().getLanguage());

            // 国家
            params.put("country", Locale.getDefault().getCountry());

            // lat, lng, cityid, locatecityid
            GPSCoordinate gpsCoordinate = extraLogInfo.getLatAndLng();
            // getLatAndLng must return a non-null object because its fields are read directly.
            // Each location key is added only when its value is non-empty, so a missing value
            // leaves the key absent rather than empty.
            if (!TextUtils.isEmpty(gpsCoordinate.lat)) {
                params.put("lat", gpsCoordinate.lat);
            }
            if (!TextUtils.isEmpty(gpsCoordinate.lng)) {
                params.put("lng", gpsCoordinate.lng);
            }
            if (!TextUtils.isEmpty(gpsCoordinate.cityId)) {
                params.put("cityId", gpsCoordinate.cityId);
            }
            if (!TextUtils.isEmpty(gpsCoordinate.locateCityId)) {
                params.put("locateCityId", gpsCoordinate.locateCityId);
            }

            // networkType
            params.put("networkType", extraLogInfo.getNetworkType());

            // Scheme跳转历史
            params.put("schemeHistory", extraLogInfo.getSchemeHistory());

            // 时区
            TimeZone tz = TimeZone.getDefault();
            if (tz != null) {
                // Uses the default zone's short standard-time name; passing false means daylight
                // saving is not reflected.
                params.put("timeZone", tz.getDisplayName(false, TimeZone.SHORT));
            }

            // wifi信息
            params.put("WIFI", generateWifiInfo());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * @return wifi信息 json
     */
    private String generateWifiInfo() {
        // When Wi-Fi is off the result is "{}". Otherwise currentWifi is added only when the
        // active network is Wi-Fi, and nearWifi is always added, though it may be an empty array
        // when location permission is missing.
        JSONObject wifiInfo = new JSONObject();
        /**
         * 是否开启Wifi
         */
        if (!ArgusNetworkUtils.isWifiEnabled(mContext)) {
            return wifiInfo.toString();
        }

        /**
         * * 当前Wifi信息
         */
        try {
            if (ArgusNetworkUtils.isWifiConnected(mContext)) {
                // 当前有连接Wifi
                wifiInfo.put("currentWifi", ArgusNetworkUtils.curWifi(mContext).toString());
            }

            /**
             * 邻近Wifi信息
             */
            wifiInfo.put("nearWifi", ArgusNetworkUtils.wifiScanResultInfo2JsonArray(mContext));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return wifiInfo.toString();
    }

    /**
     * Stays null until getCustomParamsForStatisticLog first runs and is never reset afterwards.
     * Later changes to provider values are therefore not reflected in statistic logs.
     */
    JSONObject statisticsParams = null;

    public JSONObject getCustomParamsForStatisticLog() {
        if (statisticsParams != null) {
            return statisticsParams;
        }

        // The object is assigned to the cache before it is filled, so whatever is written before a
        // JSONException is what later calls receive.
        statisticsParams = new JSONObject();
        try {
            // App UUID
            statisticsParams.put("appId", extraLogInfo.getAppId());
            // Device UUID
            statisticsParams.put("unionId", extraLogInfo.getUnionId());
            // 平台
            statisticsParams.put("platform", "Android");
            // 操作系统版本
            statisticsParams.put("platVersion", Build.VERSION.RELEASE);
            statisticsParams.put("os-build", Build.VERSION.RELEASE);
            // 品牌
            statisticsParams.put("deviceBrand", Build.BRAND);
            // 型号
            statisticsParams.put("deviceModel", Build.MODEL);
            // 设备指纹
            statisticsParams.put("device-fingerprint", Build.FINGERPRINT);
            // 版本号
            statisticsParams.put("appVersion", AppUtils.getVersionCode(mContext));
            // APP的Device UUID
            statisticsParams.put("dpid", extraLogInfo.getDpId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return statisticsParams;
    }
}
