/*
 * Checks whether a file's SHA-1 digest, read in 4 KB chunks and turned into a hex string by
 * AdapterHelper.byteArrayToHexString, equals an expected string, and returns false on a mismatch,
 * an empty expected value or any read error.
 */
package com.dianping.atlas.appupdate.utils;

import android.util.Log;

import com.dianping.atlas.appupdate.AdapterHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;

public class SHA1Utils {

    private static final String TAG = "SHA1Utils";

    public static boolean testSHA1(File file, String sha1) {
        // A null or empty expected value fails at once, before the file is opened.
        if (sha1 == null || sha1.length() == 0) {
            return false;
        }

        boolean success = false;
        FileInputStream fis = null;
        try {
            // 创建一个提供信息摘要算法的对象，初始化为SHA-1算法的对象
            MessageDigest md = MessageDigest.getInstance("sha-1");
            md.reset();
            // 使用指定的字节数组对摘要进行最后的更新，然后完成摘要计算
            fis = new FileInputStream(file);
            byte[] buffer = new byte[1024 * 4];
            while (true) {
                int read = fis.read(buffer, 0, buffer.length);
                if (read == -1) {
                    break;
                }
                md.update(buffer, 0, read);
            }
            String fileSHA1 = AdapterHelper.byteArrayToHexString(md.digest());
            // String.equals is case-sensitive, so the expected value must use the same letter case
            // that the hex helper produces.
            success = sha1.equals(fileSHA1);
            if (!success) {
                Log.w(TAG, "fail to match sha-1:" + sha1 + "with file's sha-1:" + fileSHA1);
            }
        } catch (Exception e) {
            // Any exception, such as a missing file or an unavailable algorithm, is logged and
            // leaves success false, so callers cannot tell a read error from a mismatch.
            Log.e(TAG, "fail to verify file " + file.getAbsolutePath(), e);
        } finally {
            // A failure to close is only printed and does not change the result.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return success;
    }
}
