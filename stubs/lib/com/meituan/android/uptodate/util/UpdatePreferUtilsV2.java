// Stand-in for the update SDK's com.meituan.android.uptodate.util.UpdatePreferUtilsV2 (not
// served): keeps the last version info in shared preferences.
package com.meituan.android.uptodate.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.meituan.android.uptodate.model.VersionInfo;

public class UpdatePreferUtilsV2 {
    private final SharedPreferences preferences;

    private UpdatePreferUtilsV2(Context context) {
        preferences = context.getSharedPreferences("uptodate", Context.MODE_PRIVATE);
    }

    public static UpdatePreferUtilsV2 getInstance(Context context) {
        return new UpdatePreferUtilsV2(context.getApplicationContext());
    }

    public void storeUpdateInfo(VersionInfo info) {
        preferences.edit().putString("update_info", new Gson().toJson(info)).apply();
    }
}
