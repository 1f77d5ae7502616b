/*
 * Rate-limits reports per crash type within a daily window stored in SharedPreferences, and maps
 * crash types to LogReportSwitcher keys.
 */
package com.dianping.crashreport;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.dianping.logreportswitcher.LogReportSwitcher;

import java.util.List;

public class DefaultStrategy implements Strategy {

  private static int jueMaxCrashCount = 5;
  private static int jniMaxCrashCount = 5;
  private static int anrMaxCrashCount = 5;
  private static long TIME_ONE_DAY = 24 * 60 * 60 * 1000;
  
  private static final String JUE_CRASH_PREFERENCES = "crash_preferences";
  private static final String JNI_CRASH_PREFERENCES = "jni_crash_preferences";
  private static final String ANR_CRASH_PREFERENCES = "anr_crash_preferences";

  /**
   * Each type has its own preferences file holding a window start time and a count. Inside a
   * window shorter than one day, a report passes only in debug or while the count is below 5, and
   * each pass raises the count. For example, a non-debug count of 5 returns false and stays at 5.
   * Any other case starts a new window at now with a count of 1 and passes, including a first run
   * (start time 0), a time past a day, or a clock moved back.
   */
  @Override
  public boolean needReport(int crashType, boolean isDebug, Application application) {
    String config = "";
    // An unknown type keeps a limit of 0, so inside a window only debug builds pass.
    int CRASH_REPORT_MAX_COUNT = 0;
    if (crashType == 1){
      config = JUE_CRASH_PREFERENCES;
      CRASH_REPORT_MAX_COUNT = jueMaxCrashCount;
    } else if (crashType == 2) {
      config = JNI_CRASH_PREFERENCES;
      CRASH_REPORT_MAX_COUNT = jniMaxCrashCount;
    } else if (crashType == 3) {
      config = ANR_CRASH_PREFERENCES;
      CRASH_REPORT_MAX_COUNT = anrMaxCrashCount;
    }

    SharedPreferences sp = application.getSharedPreferences(config, Context.MODE_PRIVATE);
    long curTime = System.currentTimeMillis();
    long baseReportTime = sp.getLong("baseReportTime", 0L);
    int crashCount = sp.getInt("reportCount", 0);
    SharedPreferences.Editor editor = sp.edit();
    if ((curTime - baseReportTime) > 0 && (curTime - baseReportTime) < TIME_ONE_DAY){
      if (isDebug || crashCount < CRASH_REPORT_MAX_COUNT) {
        editor.putInt("reportCount", ++crashCount);
        editor.apply();
        return true;
      }
    } else {
      editor.putLong("baseReportTime", curTime);
      editor.putInt("reportCount", 1);
      editor.apply();
      return true;
    }
    return false;
  }

  @Override
  public boolean isSwitcherOn(int crashType) {
    if (crashType == 1) {
      return LogReportSwitcher.instance().isLogReport("crash");
    } else if (crashType == 2) {
      return LogReportSwitcher.instance().isLogReport("jni");
    } else if (crashType == 3) {
      return LogReportSwitcher.instance().isLogReport("anr");
    }
    return false;
  }

  /**
   * Returns true only if the running process list has an entry with this pid whose name equals the
   * package name. A null list or a missing ActivityManager gives false.
   */
  private boolean isMainProcess(Context context) {
    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    if (activityManager != null) {
      List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = activityManager.getRunningAppProcesses();
      if (runningAppProcessInfoList == null) {
        return false;
      }
      String processName = context.getPackageName();
      int currentPid = android.os.Process.myPid();
      for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcessInfoList) {
        if (runningAppProcessInfo.pid == currentPid && processName.equals(runningAppProcessInfo.processName)) {
          return true;
        }
      }
    }
    return false;
  }

  @Override
  public boolean isReportDebugIndividually(int crashType) {
    return false;
  }
}
