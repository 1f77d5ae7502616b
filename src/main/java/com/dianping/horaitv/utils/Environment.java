package com.dianping.horaitv.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dianping.horaitv.TvApplication;

/**
 * Facts about the installed app: version, debug build and channel.
 */
public class Environment {

    private static PackageInfo packageInfo() {
        TvApplication app = TvApplication.instance();
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static int versionCode() {
        return packageInfo().versionCode;
    }

    public static String versionName() {
        return packageInfo().versionName;
    }

    public static boolean isDebug() {
        return (TvApplication.instance().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * The channel from the manifest meta-data "CHANNEL", or "" without one.
     */
    public static String source() {
        TvApplication app = TvApplication.instance();
        try {
            Bundle metaData = app.getPackageManager()
                    .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
            String channel = metaData == null ? null : metaData.getString("CHANNEL");
            return channel == null ? "" : channel;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
