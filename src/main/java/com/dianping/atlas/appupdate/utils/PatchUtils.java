/*
 * Offers a static patch call that returns 1 without using its three path arguments.
 */
package com.dianping.atlas.appupdate.utils;

public class PatchUtils {
    public static int patch(String oldApkPath, String newApkPath, String patchPath) {
        return 1;
    }
}
