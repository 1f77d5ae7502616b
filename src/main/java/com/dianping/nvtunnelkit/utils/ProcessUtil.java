/*
 * Finds and caches the running process's name, the suffix after its last ':', and whether it is
 * the main process, meaning its name equals the package name ignoring case. Name lookup tries
 * three sources in order and keeps the first non-empty result: ActivityThread reflection (main
 * thread only), /proc/<pid>/cmdline, then ActivityManager's running-process list. The caches are
 * volatile statics filled without locking, so concurrent first calls may each compute a value, and
 * the last write stays.
 */
package com.dianping.nvtunnelkit.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.util.List;

public class ProcessUtil {

  private static final char SPLIT_CHAR = ':';

  private ProcessUtil() {

  }

  /**
   * Boxed so that null means not yet decided; once set, it is never recomputed.
   */
  private static volatile Boolean isMainProcess;

  private static volatile String currentProcessName;

  private static volatile String currentProcessNameSuffix;

  private static volatile String packageName;

  /**
   * Empty or null results are not kept as a cached value, so a failed lookup is retried on the
   * next call.
   */
  public static String getCurrentProcessName(@NonNull Context ctx) {
    if (TextUtils.isEmpty(currentProcessName)) {
      currentProcessName = getCurrentProcessNameReal(ctx);
    }
    return currentProcessName;
  }

  public static String getCurrentProcessNameSuffix() {
    return currentProcessNameSuffix != null ? currentProcessNameSuffix :
        getCurrentProcessNameSuffix(getApplicationContext());
  }

  /**
   * Example: "com.example.app:push" gives "push". If the name cannot be found, the result stays
   * null and is retried on later calls.
   */
  public static String getCurrentProcessNameSuffix(@NonNull Context ctx) {
    if (currentProcessNameSuffix != null) {
      return currentProcessNameSuffix;
    }

    String processName = getCurrentProcessName(ctx);
    if (!TextUtils.isEmpty(processName)) {
      // the suffix is the part after the last ':', empty for the main process
      int index = processName.lastIndexOf(SPLIT_CHAR);
      if (index >= 0) {
        currentProcessNameSuffix = processName.substring(index + 1);
      } else {
        currentProcessNameSuffix = "";
      }
    }
    return currentProcessNameSuffix;
  }

  private static String getCurrentPackageName(@NonNull Context ctx) {
    if (TextUtils.isEmpty(packageName)) {
      packageName = ctx.getPackageName();
    }
    return packageName;
  }

  /**
   * A null process name counts as the main process. Example: package "com.x" with process "com.x"
   * gives true, and "com.x:push" gives false. The first answer is cached permanently.
   */
  public static boolean isMainProcess(@NonNull Context ctx) {
    if (isMainProcess == null) {
      getCurrentProcessName(ctx);
      getCurrentPackageName(ctx);
      isMainProcess = (currentProcessName == null || currentProcessName.equalsIgnoreCase(packageName));
    }
    return isMainProcess;
  }

  /**
   * Sources go from cheapest to most expensive. The Context is used only by the last one.
   */
  private static String getCurrentProcessNameReal(@NonNull Context context) {
    String processName = null;

    // try to get process name via reflection.
    processName = getCurrentProcessNameByReflect();
    if (!TextUtils.isEmpty(processName)) {
      return processName;
    }

    // try to get process name from "/proc/<pid>/cmdline".
    processName = getCurrentProcessNameByFile();
    if (!TextUtils.isEmpty(processName)) {
      return processName;
    }

    // try to get process name by processes ids.
    return getCurrentProcessNameByContext(context);
  }

  private static String getCurrentProcessNameByReflect() {
    // The reflection path is used only on the main thread; elsewhere it returns null so the file
    // read is tried next.
    if (Looper.myLooper() == Looper.getMainLooper()) {
      try {
        Class<?> activityThread = Class.forName("android.app.ActivityThread");
        Method mGetCurrentActivityThread = activityThread.getDeclaredMethod("currentActivityThread");
        mGetCurrentActivityThread.setAccessible(true);
        Object currentActivityThread = mGetCurrentActivityThread.invoke(null);
        Method mGetProcessName = activityThread.getDeclaredMethod("getProcessName");
        mGetProcessName.setAccessible(true);
        // Calls the hidden ActivityThread.getProcessName. Any Throwable falls through to return
        // null.
        return (String) mGetProcessName.invoke(currentActivityThread);
      } catch (Throwable t) {
      }

      return null;
    } else {
      return null;
    }
  }

  /**
   * Obtain the current process name
   */
  public static String getCurrentProcessNameByContext(@NonNull Context context) {
    try {
      int pid = android.os.Process.myPid();
      ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
      List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
      if (processInfos != null) {
        for (ActivityManager.RunningAppProcessInfo appProcess : processInfos) {
          if (appProcess.pid == pid) {
            return appProcess.processName;
          }
        }
      }
    } catch (Throwable t) {
    }

    return null;
  }

  private static String getCurrentProcessNameByFile() {
    BufferedReader reader = null;
    try {
      File cmdlineFile = new File("/proc/" + android.os.Process.myPid() + "/" + "cmdline");
      reader = new BufferedReader(new FileReader(cmdlineFile));
      // An empty file makes readLine return null, which throws and is caught, so the method
      // returns "".
      return reader.readLine().replaceAll("[^0-9a-zA-Z.-_+:\\-]+", "").replace("\n", "");
    } catch (Throwable e) {
    } finally {
      try {
        if (reader != null) {
          // Closed in finally so the reader is released on both the success and failure paths;
          // close errors are ignored.
          reader.close();
        }
      } catch (Throwable t) {
      }
    }
    return "";
  }

  /**
   * Gets the Application through ActivityThread.currentApplication by reflection, without needing
   * a Context. Returns null if anything fails.
   */
  public static Context getApplicationContext() {
    try {
      Class<?> activityThread = Class.forName("android.app.ActivityThread");
      Application application = (Application) activityThread.getDeclaredMethod("currentApplication")
          .invoke(null);
      return application.getApplicationContext();
    } catch (Throwable e) {
      return null;
    }
  }

}
