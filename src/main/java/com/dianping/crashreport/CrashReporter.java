/*
 * Uploads a crash report string over HTTP on a new background thread, one per call, using a shared
 * OkHttpClient. The Strategy and debug flag choose between the debug and production endpoints. A
 * successful response triggers the caller's ReportInterface callback, which deletes the local
 * report file.
 */
package com.dianping.crashreport;

import android.text.TextUtils;

import com.dianping.codelog.Utils.LogLog;
import com.dianping.util.StringUtils;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class CrashReporter {

  private static final String CRASH_URL = "https://reports.example/broker-service/crashlog";
  private static final String DEBUG_CRASH_URL = "https://reports-debug.example/broker-service/crashlog";
  public static final String TAG = CrashReporter.class.getSimpleName();
  private static OkHttpClient client = new OkHttpClient();

  public static void report(final int crashType, final String report, Strategy strategy, boolean isDebug, final ReportInterface reportInterface) {
    // Null or empty reports, such as an unreadable or oversized file, are dropped here before any
    // thread starts.
    if (TextUtils.isEmpty(report)) {
      return;
    }
    LogLog.i(TAG, report);
    // The debug endpoint is used only when the build is debug and the strategy also asks for it
    // per type, so DefaultStrategy always uses CRASH_URL.
    final String requestUrl = isDebug && strategy.isReportDebugIndividually(crashType) ? DEBUG_CRASH_URL : CRASH_URL;

    new Thread("send crash report") {
      @Override
      public void run() {
        try {
          // The report is gzip-compressed before sending.
          RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), StringUtils.gzipString(report, null));
          Request request = new Request.Builder().url(requestUrl).header("Accept-Encoding", "gzip").post(requestBody).build();
          Response response = client.newCall(request).execute();
          if (response.isSuccessful()) {
            LogLog.i(TAG, "Crash report send success");
            // 上传成功后删除备份
            if (crashType != 3 && reportInterface != null) {
              reportInterface.deleteReport();
            }
          } else {
            LogLog.e(TAG, "Failed to send crash report");
          }
          response.close();
        } catch (Exception e) {
          LogLog.e(TAG, "Failed to send crash report " + e);
        }
      }
    }.start();
  }

  /**
   * Called on the upload thread after a successful upload, to remove the report that was sent.
   */
  public interface ReportInterface {
    void deleteReport();
  }
}
