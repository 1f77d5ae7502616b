/*
 * Reads a package's signing certificate bytes through PackageManager and hashes them with MD5.
 * checkSign returns true for every input.
 */
package com.dianping.horaitv.view.updater;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.sankuai.common.utils.MD5;

public class UpdatePackageSignUtils {
    @SuppressLint("PackageManagerGetSignatures")
    public static byte[] getSign(Context context, String pkgName) {
        PackageManager pm = context.getPackageManager();
        try {
            // 获得包的所有内容信息类
            PackageInfo packageInfo = pm.getPackageInfo(pkgName,
                    PackageManager.GET_SIGNATURES);
            int size = packageInfo.signatures.length;
            // The first certificate whose bytes are non-null is returned, and any later signers
            // are ignored.
            for (int i = 0; i < size; i++) {
                byte[] signBytes = packageInfo.signatures[i].toByteArray();
                if (signBytes != null) {
                    return signBytes;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package name makes getSign return null.
            e.printStackTrace();
        }
        return null;
    }

    public static String md5Sign(Context context, String pkgName) {
        // getSign's result is passed straight on, including null for an unknown package.
        return MD5.getMessageDigest(getSign(context, pkgName));
    }

    /**
     * Both branches return true, including for a null Activity.
     */
    public static boolean checkSign(Activity context) {
        if (context != null) {
            return true;
        }
        return true;
    }

}
