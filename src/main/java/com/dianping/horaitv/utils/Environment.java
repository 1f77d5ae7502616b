package com.dianping.horaitv.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dianping.horaitv.TvApplication;
import com.dianping.horaitv.horaibase.utils.EnvironmentKt;

/**
 * Facts about the installed app: version, debug build and channel. The package info and the
 * channel are the ones that horaibase's EnvironmentKt reads and caches.
 */
public class Environment {

    private static PackageInfo packageInfo() {
        PackageInfo info;
        try {
            info = EnvironmentKt.pkgInfo();
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (info == null) {
            throw new IllegalStateException("no application");
        }
        return info;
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
        String channel = EnvironmentKt.appChannel(TvApplication.instance());
        return channel == null ? "" : channel;
    }
}
