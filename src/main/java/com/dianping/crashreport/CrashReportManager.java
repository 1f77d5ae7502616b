/*
 * Captures a crash, writes it to local files and uploads it, and resends crash files left from an
 * earlier run. initialize must run first, because every other method reads the static application,
 * strategy and base data it stores without a null check. sendCrash(int, String, String) first asks
 * the Strategy whether to report. It then builds the JSON through ReportDataFactory, logs it
 * through Logan, writes the header JSON and a full-content backup, and hands the file contents to
 * CrashReporter. The no-argument sendCrash sends whatever the type 1 and 2 files still hold. The
 * static File fields are shared by both paths, and successful uploads delete them through a
 * callback.
 */
package com.dianping.crashreport;

import android.app.Application;
import android.util.Log;
import android.widget.Toast;

import com.dianping.codelog.NovaCodeLog;
import com.dianping.codelog.Utils.LogLog;
import com.dianping.crashreport.init.BaseCrashReportData;
import com.dianping.networklog.Logan;
import com.dianping.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.UUID;

import org.json.JSONObject;

public class CrashReportManager {

  public static final String TAG = CrashReportManager.class.getSimpleName();

  /**
   * Set once per process by initialize; the null checks there keep later calls from re-creating
   * them.
   */
  public static File jniReportFile;
  public static File reportFile;
  public static File jniReportBakFile;
  public static File reportBakFile;
  /**
   * Modification time of the out_of_memory marker file, held only while initialize decides on the
   * warning toast, then reset to 0.
   */
  public static long lastOutOfMemoryMills;

  private static Strategy strategy;
  private static Application application;
  private static BaseCrashReportData baseCrashReportData;

  public static void initialize(final Application app, BaseCrashReportData baseCrashReportData) {
    initialize(app, baseCrashReportData, new DefaultStrategy());
  }

  public static void initialize(final Application app, BaseCrashReportData baseCrashReportData,
                                Strategy strategy) {
    if (app == null || baseCrashReportData == null || strategy == null) {
      throw new NullPointerException("params cannot be null");
    }

    application = app;
    CrashReportManager.baseCrashReportData = baseCrashReportData;
    CrashReportManager.strategy = strategy;
    // The reportFile null check makes this block run only on the first initialize call, even if
    // the strategy or data are replaced later.
    if (reportFile == null) {
      reportFile = new File(application.getFilesDir(), "crash_report");
      reportBakFile = new File(application.getFilesDir(), "crash_report.bak");

      // The marker's timestamp is read and then the marker is deleted, so each marker triggers the
      // check at most once.
      File outOfMemory = new File(reportFile.getParent(), "out_of_memory");
      if (outOfMemory.exists()) {
        lastOutOfMemoryMills = outOfMemory.lastModified();
        outOfMemory.delete();
      }

      // The toast shows only in debug and only if the marker is under 10 s old; for example, a
      // marker stamped 4000 ms ago gives 4000 ms before the deadline, so it shows.
      if ((lastOutOfMemoryMills + 10 * 1000) > System.currentTimeMillis() && baseCrashReportData.isDebug()) {
        Toast.makeText(app, "内存不足", Toast.LENGTH_LONG).show();
      }
      lastOutOfMemoryMills = 0;
    }
    if (jniReportFile == null) {
      jniReportFile = new File(application.getFilesDir(), "jni_crash_report");
      jniReportBakFile = new File(application.getFilesDir(), "jni_crash_report.bak");
    }
  }

  /**
   * Type 1 maps to the Java report file and type 2 to the native one. Type 3 is always available
   * because its report is sent from memory. Any other type gives false.
   */
  public static boolean isReportFileAvailable(int crashType) {
    if (crashType == 1) {
      return (reportFile != null && reportFile.exists()); // android
    } else if (crashType == 2) {
      return (jniReportFile != null && jniReportFile.exists()); // native
    } else if (crashType == 3) {
      return true;
    }

    return false;
  }

  /**
   * Types 3 and 4 read the backup files. A missing file, an unknown type or an IOException gives
   * null.
   */
  public static String getReport(int crashType) {
    String reportStr = null;
    File mReportFile = null;
    if (crashType == 1) {
      mReportFile = reportFile;
    } else if (crashType == 2) {
      mReportFile = jniReportFile;
    } else if (crashType == 3) {
      mReportFile = reportBakFile;
    } else if (crashType == 4) {
      mReportFile = jniReportBakFile;
    }

    if (mReportFile != null && mReportFile.exists()){
      FileInputStream inputStream = null;
      try {
        inputStream = new FileInputStream(mReportFile);
        if (inputStream.available() > 64000) { // files larger than 64000 bytes are not read
          return null;
        }
        // available() is used as the whole file size, so the report is read with one read call and
        // decoded with the platform default charset.
        byte buff[] = new byte[inputStream.available()];
        inputStream.read(buff);
        reportStr = new String(buff);
      } catch (IOException e) {
        e.printStackTrace();
      } finally {
        if (inputStream != null) {
          try {
            inputStream.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
    }
    return reportStr;
  }

  /**
   * Only the primary files of types 1 and 2 are deleted; the .bak files are never removed here.
   */
  public static boolean deleteCrashReport(int crashType) {
    boolean isDeleted = false;
    if (crashType == 1 && reportFile != null) {
      isDeleted = reportFile.delete();
    } else if (crashType == 2 && jniReportFile != null) {
      isDeleted = jniReportFile.delete();
    }
    return isDeleted;
  }

  /**
   * Takes the first line as the reason: "abc\ndef" gives "abc". With no newline the text is cut at
   * 100 characters, so a 250-character text gives its first 100 and a 30-character text is kept
   * whole. A newline past index 100 still sets the cut.
   */
  public static String getReasonByLog(String detail) {
    int subIndex = 100;
    if (detail.indexOf('\n') != -1) {
      subIndex = detail.indexOf('\n');
    } else if (subIndex >= detail.length()) {
      subIndex = detail.length();
    }
    return detail.substring(0, subIndex);
  }

  // 实时上传
  public static void sendCrash(final int crashType, final String errorDetail, final String threadName) {
    // The && short-circuits, so needReport, which increments the daily count, runs only when the
    // switcher is on.
    boolean isPass = strategy.isSwitcherOn(crashType)
        && strategy.needReport(crashType, baseCrashReportData.isDebug(), application);
    if (!isPass) {
      NovaCodeLog.e(CrashReportManager.class, "report = false, crashType = " + crashType);
      return;
    }
    String uuid = UUID.randomUUID().toString();
    NovaCodeLog.e(CrashReportManager.class, "report = true, uuid = " + uuid);
    String reason = getReasonByLog(errorDetail);
    try {
      JSONObject crashDetailJo = ReportDataFactory.buildCrashHeader(crashType, baseCrashReportData, threadName, reason);
      ReportDataFactory.setUuid(crashDetailJo, uuid);
      String content = ReportDataFactory.buildCrashContent(baseCrashReportData, crashDetailJo, errorDetail);
      Logan.w(content, 7);
      Logan.appenderFlush();
      // The file must be written before getReport below, because for types 1 and 2 the uploaded
      // text is read back from the file just written.
      backupCrashLog(crashType, crashDetailJo, content);
      Log.i(TAG, "CrashUUID=" + uuid);
      if (isReportFileAvailable(crashType)){
        // Type 3 sends the header JSON from memory and passes no delete callback, since it has no
        // file.
        final String reportStr = crashType == 3 ? crashDetailJo.toString() : getReport(crashType);
        CrashReporter.report(crashType, reportStr, strategy, baseCrashReportData.isDebug(), crashType == 3 ? null : new CrashReporter.ReportInterface() {
          @Override
          public void deleteReport() {
            boolean isDeleted = deleteCrashReport(crashType);
            if (isDeleted) {
              LogLog.i(TAG, "------->删除文件成功");
            } else {
              LogLog.i(TAG, "------->删除文件失败");
              NovaCodeLog.e(CrashReportManager.class, "上传文件成功以后删除备份文件失败");
            }
          }
        });
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private static void backupCrashLog(int crashType, JSONObject crashDetailJo, String content){
    if (crashType == 1 || crashType == 2) {
      File file = null;
      File bakFile = null;
      if (crashType == 1) {
        file = reportFile;
        bakFile = reportBakFile;
      } else if (crashType == 2) {
        file = jniReportFile;
        bakFile = jniReportBakFile;
      }

      FileUtils.writeFile(file, crashDetailJo.toString());
      FileUtils.writeFile(bakFile, content);
    }
  }

  // 补发上报
  public static void sendCrash() {
    if (strategy.isSwitcherOn(1)){
      CrashReporter.report(1, getReport(1), strategy, baseCrashReportData.isDebug(), new CrashReporter.ReportInterface(){
                @Override
                public void deleteReport() {
                  deleteCrashReport(1);
                }
              }
      );
    }

    if (strategy.isSwitcherOn(2)){
      CrashReporter.report(2, getReport(2), strategy, baseCrashReportData.isDebug(), new CrashReporter.ReportInterface(){
                @Override
                public void deleteReport() {
                  deleteCrashReport(2);
                }
              }
      );
    }
  }
}
