/*
 * Stateless static helpers for the crash catcher: they check the current thread and process, look
 * up whether this process is foreground, and build, check and start intents that reopen a page.
 * Each isIntentAvailable overload and each startActivity overload turns its schema or class into
 * an Intent and hands it to the Intent form, so all three forms behave alike. Callers can check
 * availability before starting, because Context.startActivity throws ActivityNotFoundException
 * when no activity matches.
 */
package com.dianping.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.dianping.nvtunnelkit.utils.ProcessUtil;

import java.util.List;

/**
 * Process, thread and app-state checks for the crash catcher, and the starting of the page it
 * recovers (by schema, by class or by launch intent).
 */
public class CatcherUtils {

    public static boolean isMainThread() {
        // True only on the thread whose looper is the main looper. A thread without a looper gets
        // null from myLooper and so gets false.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static boolean isMainProcess(Context context) {
        return ProcessUtil.isMainProcess(context);
    }

    /**
     * True when this process isn't in the foreground.
     */
    public static boolean isAppInBackground(Context context) {
        ActivityManager.RunningAppProcessInfo info = myProcess(context);
        // If this process is missing from the running list, or the list is unavailable, info is
        // null and the result is false, so an unknown state counts as foreground. For example,
        // IMPORTANCE_VISIBLE gives true and IMPORTANCE_FOREGROUND gives false.
        return info != null && info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    public static Intent getLaunchIntent(Context context) {
        // This can be null when the package has no launcher activity, and startActivity(Context,
        // Intent) needs a non-null intent.
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    public static boolean isIntentAvailable(Context context, String schema) {
        return isIntentAvailable(context, new Intent(Intent.ACTION_VIEW, Uri.parse(schema)));
    }

    public static boolean isIntentAvailable(Context context, Class<?> clazz) {
        return isIntentAvailable(context, new Intent(context, clazz));
    }

    public static boolean isIntentAvailable(Context context, Intent intent) {
        // With no flags, any activity that resolves the intent counts, whether it belongs to this
        // app or another.
        return intent != null && !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    public static void startActivity(Context context, String schema) {
        startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(schema)));
    }

    public static void startActivity(Context context, Class<?> clazz) {
        startActivity(context, new Intent(context, clazz));
    }

    public static void startActivity(Context context, Intent intent) {
        // The intent passed in is changed in place. NEW_TASK lets a non-activity context start it,
        // and CLEAR_TASK empties the target task first, so the started page is the only activity
        // left in it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    private static ActivityManager.RunningAppProcessInfo myProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Both the service and the process list may be null; either case ends in the null return
        // below.
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            // This process is found by its pid among all listed processes.
            int pid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info;
                }
            }
        }
        return null;
    }
}
