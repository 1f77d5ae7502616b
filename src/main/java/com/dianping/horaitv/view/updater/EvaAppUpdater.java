/*
 * Starts a version check with the update library. The request carries the app's version code, the
 * device maker and model, a device UUID and the shop id from the TV config. The answer arrives on
 * the given callback. The two static flags are public, so other code can read them.
 */
package com.dianping.horaitv.view.updater;

import android.content.Context;
import android.os.Build;

import com.dianping.horaitv.datasource.TVConfigManager;
import com.dianping.horaitv.horaibase.UUidManager;
import com.dianping.horaitv.utils.Environment;
import com.meituan.android.uptodate.UpdateManagerV2;
import com.meituan.android.uptodate.interfac.OnUpdateInfoCallBack;

import java.util.HashMap;
import java.util.Map;

public class EvaAppUpdater {
    public static final String TAG = "EvaAppUpdater";
    public static boolean hasNew = false;
    public static boolean hasCheck = false;

    public static void update(Context context, OnUpdateInfoCallBack callback) {
        // hasCheck is set before the null check, so it reads true even when the call then throws.
        hasCheck = true;
        if (callback == null) {
            throw new NullPointerException();
        }
        UpdateManagerV2.setDebug(false);

        int versionCode = Environment.versionCode();
        Map<String, String> params = new HashMap<String, String>();
        params.put("deviceProvider", Build.MANUFACTURER);
        params.put("deviceType", Build.MODEL);
        // Long.parseLong throws NumberFormatException when the shop id is null or not numeric, and
        // by then hasCheck is already true.
        UpdateManagerV2.getInstance(context).setUUID(UUidManager.INSTANCE.getUUid()).getUpdateInfo(versionCode, "tv", "horaitv", Long.parseLong(TVConfigManager.getInstance().getShopId()), 0, false, params, callback);
    }
}
