/*
 * Gathers the CPU core count, phone memory and device level from the metrics DeviceUtil and packs
 * them into one JSON string under the keys "cores", "phoneMemory" and "deviceLevel".
 */
package com.dianping.util;

import android.content.Context;

import com.meituan.metrics.util.DeviceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DevicesUtils {

    public static String getDeviceInfo(Context context) {
        int cores = DeviceUtil.getNumOfCores();
        int deviceLevel = DeviceUtil.getDeviceLevel(context).getValue();
        String phoneMemory = DeviceUtil.queryPhoneMemory(context);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cores", cores);
            jsonObject.put("phoneMemory", phoneMemory);
            jsonObject.put("deviceLevel", deviceLevel);
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only when building the JSON throws, so callers get an empty string instead of
        // null.
        return "";
    }
}
