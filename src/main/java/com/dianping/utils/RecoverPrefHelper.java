/*
 * Decides after a crash whether an Activity may be restored, keeping its state as strings in one
 * SharedPreferences file. saveRecoverInfo hashes the crash text and compares that hash and the
 * elapsed time with the stored values. It then writes the new hash, the time and the verdict
 * together. shouldRecover reads the verdict later, and clear wipes the file.
 */
package com.dianping.utils;

import android.content.Context;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * 此类是用于需要恢复Activity时，存放信息用的SharedPreference帮助类。这里将会记录抛出异常的信息MD5,
 * 及相应的时间戳，以及说明是否应该恢复该Activity。
 * 
 * 判断是否应该恢复该Activity的规则：
 * 如果连续两次发生抛出异常的MD5值都相同，且两次抛出异常发生的时间间隔不超过10秒，则认为不应该恢复该Activity。
 * 其余情况都认为应该恢复。
 */
public class RecoverPrefHelper {
    private final static String SHARED_PREFS_NAME = "crash_recovery_info";

    private final static String CRASH_TIME = "crash_time";
    private final static String CRASH_INFO_MD5 = "crash_info_md5";
    private final static String SHOULD_RECOVERY = "should_recovery";
    /**
     * The comparison is inclusive, so an identical crash exactly 10000 ms later still blocks
     * recovery.
     */
    private final static long DEFAULT_TIME_INTERVAL = 10000L;     //十秒的默认时间间隔

    /**
     * 计算并保存MD5和当前时间
     *
     * @param context 引用上下文
     * @param crashInfo 崩溃信息
     */
    public static void saveRecoverInfo(Context context, String crashInfo) {
        String crashMD5;
        long crashTime;

        String currMD5 = "";

        try {
            crashMD5 = get(context, CRASH_INFO_MD5, "");
            crashTime = Long.parseLong(get(context, CRASH_TIME, String.valueOf(0L)));

            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(crashInfo.getBytes());

            ///崩溃信息的MD5码
            currMD5 = new BigInteger(1, md.digest()).toString(16);

        } catch (Exception e) {
            e.printStackTrace();
            crashTime = 0L;
            crashMD5 = "";
        }

        crashTime = Math.max(crashTime, 0);

        // With no stored time the fallback is now, so diff is about zero and only the hash
        // comparison decides.
        if(crashTime == 0) {
            crashTime = System.currentTimeMillis();
        }

        long diff = System.currentTimeMillis() - crashTime;

        //判断是否要求恢复Activity
        ///如果两次异常抛出的时间间隔不超过10秒，且两次抛出异常的MD5码相同，则不恢复。
        ///否则应该恢复，并记录当前时间。
        boolean shouldRecovery = !(crashMD5.equals(currMD5) && diff <= DEFAULT_TIME_INTERVAL);

        // A refused recovery keeps the old timestamp, so the window counts from the last allowed
        // recovery. For identical crashes at t and t+5s, the second is blocked and the stored time
        // stays t. A third crash at t+12s gives a diff of 12000, which is over 10000, so it
        // recovers.
        if(shouldRecovery) {
            crashTime = System.currentTimeMillis();
        }

        SharedPreferencesCompat.newBuilder(context, SHARED_PREFS_NAME)
                .put(CRASH_TIME, String.valueOf(crashTime))
                .put(CRASH_INFO_MD5, currMD5)
                .put(SHOULD_RECOVERY, String.valueOf(shouldRecovery))
                .commit();
    }

    /**
     * Returns true when nothing has been saved yet or after clear.
     */
    public static boolean shouldRecover(Context context) {
        return Boolean.valueOf(get(context, SHOULD_RECOVERY, String.valueOf(true)));
    }

    public static void clear(Context context) {
        SharedPreferencesCompat.clear(context, SHARED_PREFS_NAME);
    }

    private static void put(Context context, String key, String value) {
        SharedPreferencesCompat.put(context, SHARED_PREFS_NAME, key, value);
    }

    private static String get(Context context, String key, String defaultVal) {
        return SharedPreferencesCompat.get(context, SHARED_PREFS_NAME, key, defaultVal);
    }
}
