/*
 * Records uncaught exceptions as crash reports on disk, uploads them, and sends ANR reports built
 * from caller-supplied data. A static initializer installs CrashHandler as the process-wide
 * default handler when the class loads and keeps the previous handler to forward crashes to.
 * initialize must then set the application, report data and file paths before any report can be
 * written. On a crash the handler checks a 24-hour rate limit kept in shared preferences, writes a
 * JSON report to reportFile and a plain-text copy to reportBakFile, then calls sendCrash, which
 * reads reportFile back and deletes it only when the HTTP service calls back. An out_of_memory
 * marker file carries an OutOfMemoryError crash across the restart to initialize.
 */
package com.dianping.crashreport.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;
import android.widget.Toast;

import com.dianping.codelog.NovaCodeLog;
import com.dianping.crashreport.http.CrashReportHttpService;
import com.dianping.crashreport.init.BaseCrashReportData;
import com.dianping.logreportswitcher.LogReportSwitcher;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashReportHelper {

    /**
     * Holds the JSON of the last crash; null until initialize runs, and a non-null value also
     * marks initialize as done.
     */
    public static File reportFile;
    /**
     * Holds the plain-text form of the last crash, the same text that is embedded in the JSON
     * report.
     */
    public static File reportBakFile;
    /**
     * Handler that crashes are forwarded to: the one installed before this class loaded, or one
     * set through setDefaultUncaughtExceptionHandler.
     */
    private static Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * Modification time of the out_of_memory marker found at startup; initialize resets it to 0
     * once it has been checked.
     */
    public static long lastOutOfMemoryMills = 0;

    public static final String TAG = "CrashReportHelper";
    private static final String CRASH_PREFERENCES = "crash_preferences";
    private static BaseCrashReportData mCrashReportData;
    private static Application application;
    /**
     * Reports allowed in each 24-hour window when the data is not in debug mode.
     */
    private static int MAX_CRASH_COUNT = 5;

    private static final CrashHandler unknownCrashHandler;

    static {
        // Runs once at class load, possibly before initialize, so the handler must cope with null
        // fields; it does by treating a failing check as reporting off.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        unknownCrashHandler = new CrashHandler();
        Thread.setDefaultUncaughtExceptionHandler(unknownCrashHandler);
    }

    public static void initialize(Application application, BaseCrashReportData crashReportData) {
        // Only the first call takes effect; later calls keep the first application and report
        // data.
        if (CrashReportHelper.reportFile != null) {
            return;
        }

        CrashReportHelper.application = application;
        mCrashReportData = crashReportData;

        //由于应用可能被杀,只能通过磁盘文件传递crashReport
        reportFile = new File(CrashReportHelper.application.getFilesDir(), "crash_report");
        reportBakFile = new File(CrashReportHelper.application.getFilesDir(), "crash_report.bak");

        // CrashHandler creates this marker in the files directory when a crash's cause chain
        // contains an OutOfMemoryError.
        File outOfMemory = new File(reportFile.getParent(), "out_of_memory");
        if (outOfMemory.exists()) {
            lastOutOfMemoryMills = outOfMemory.lastModified();
            outOfMemory.delete();
        }
        // The toast needs debug mode and a marker younger than 10 seconds: a marker modified at T
        // and seen at T+4000 ms qualifies, at T+12000 ms it does not; with no marker the value is
        // 0 and the test fails.
        if (lastOutOfMemoryMills + 10000L > System.currentTimeMillis() && mCrashReportData.isDebug()) {
            Toast.makeText(CrashReportHelper.application, "内存不足", Toast.LENGTH_LONG).show();
        }
        lastOutOfMemoryMills = 0;
    }



    /**
     * 检测是否OutOfMemoryError
     */
    private static boolean hasOutOfMemoryError(Throwable e) {
        if (e == null) {
            return false;
        }
        // Walks at most 15 levels of the cause chain and stops when a throwable is its own cause;
        // a RuntimeException wrapping an OutOfMemoryError returns true on the second step.
        int n = 0;
        Throwable current = e;
        while (n < 15 && current != null) {
            if (current instanceof OutOfMemoryError) {
                return true;
            }
            if (current.getCause() == current) {
                return false;
            }
            current = current.getCause();
            n++;
        }
        return false;
    }

    /**
     * Short-circuits on a null reportFile, so before initialize it returns false without touching
     * mCrashReportData; otherwise both a file on disk and the "crash" switch for the app id are
     * needed.
     */
    public static boolean isAvailable() {
        return (reportFile != null && reportFile.exists() && LogReportSwitcher.instance().isLogReport(
                "crash", mCrashReportData.getAppId()));
    }

    /**
     * @return 崩溃报告的json字符串
     */
    public static String getReport() {
        if (reportFile == null) {
            return null;
        }

        FileInputStream fin = null;
        try {
            fin = new FileInputStream(reportFile);

            // available() serves as the file size here; a report over 64000 bytes yields null
            // instead of being read.
            if (fin.available() > 64000) {
                return null;
            }

            byte[] report = new byte[fin.available()];
            fin.read(report);

            return new String(report);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads the plain-text backup the same way as getReport, but catches any Exception rather than
     * only IOException.
     */
    public static String getReportBak() {
        if (reportBakFile == null) {
            return null;
        }

        FileInputStream fin = null;
        try {
            fin = new FileInputStream(reportBakFile);

            if (fin.available() > 64000) {
                return null;
            }

            byte[] report = new byte[fin.available()];
            fin.read(report);

            return new String(report);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns false before initialize or when the delete fails.
     */
    public static boolean deleteCrashReport() {
        if (reportFile == null) {
            return false;
        }

        return reportFile.delete();
    }

    /**
     * The report is deleted only if the HTTP service invokes deleteReport, so a failed upload
     * leaves the file for a later call.
     */
    public static void sendCrash() {
        if (!isAvailable()) {
            return;
        }

        CrashReportHttpService.sendCrash(getReport(), new CrashReportHttpService.ReportInterface() {

            @Override
            public void deleteReport() {
                CrashReportHelper.deleteCrashReport();
            }
        });
    }

    /**
     * Each true result uses one slot of the window that starts at baseReportTime. E.g. a window
     * begun an hour ago with count 4 stores 5 and returns true; the next call sees 5 and returns
     * false unless in debug. Needs application set, so it throws before initialize.
     */
    public static boolean isReportOn() {
        SharedPreferences preferences = application.getSharedPreferences(CRASH_PREFERENCES, Context.MODE_PRIVATE);
        long currentTimeMillis = System.currentTimeMillis();
        long baseReportTime = preferences.getLong("baseReportTime", 0);
        int reportCount = preferences.getInt("reportCount", 0);
        SharedPreferences.Editor editor = preferences.edit();
        // A difference of zero or less, as after the clock moves back, counts as outside the
        // window and starts a new one with count 1.
        if (currentTimeMillis - baseReportTime > 0 && currentTimeMillis - baseReportTime < 24 * 60 * 60 * 1000) {
            if (mCrashReportData.isDebug() || reportCount < MAX_CRASH_COUNT) {
                editor.putInt("reportCount", reportCount + 1);
                editor.apply();
                return true;
            }
        } else {
            editor.putLong("baseReportTime", currentTimeMillis);
            editor.putInt("reportCount", 1);
            editor.apply();
            return true;
        }
        return false;
    }

    /**
     * Affects only crashes handled after the call.
     */
    public static void setDefaultUncaughtExceptionHandler(
            Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler) {
        defaultHandler = defaultUncaughtExceptionHandler;
    }

    /**
     * Requires initialize to have run, since mCrashReportData is dereferenced at once. The report
     * is sent with a null callback, so nothing is deleted. Any exception, including a missing
     * "user-agent" key in the user info, is logged and dropped.
     */
    public static void sendANRCrash(String path, Map<String, String> map) {
        if (mCrashReportData.getUserInfo() != null) {
            try {
                // Continues only when not in debug mode and the user agent contains the given
                // marker; every other case returns without sending.
                if (mCrashReportData.isDebug() || !mCrashReportData.getUserInfo().getString("user-agent").contains("om_sd_360cpc0ssw")) {
                    return;
                }
                // isReportOn is evaluated first, so a rate-limit slot is used even when the "anr"
                // switch is off.
                if (isReportOn() && isAnrOn()) {
                    JSONObject json = CrashReportHttpService.getCrashObject(mCrashReportData,
                            null, map.get("reason") == null ? "anr exception" : "测试一下新的anr detail" + map.get("reason"));
                    StringBuilder crashInfoBuilder = buildCrashContent(path, json, map);
                    CrashReportHttpService.setCrashContent(json, crashInfoBuilder.toString());
                    CrashReportHttpService.sendCrash(json.toString(),null);
                }
            } catch (Exception e) {
                e.printStackTrace();
                NovaCodeLog.e(CrashReportHelper.class, e.toString());
            }
        }
    }

    /**
     * Mirrors the crash handler's text layout: a UUID separator line, one key=value line per JSON
     * field, the ANR map, the given path, then the schema history.
     */
    private static StringBuilder buildCrashContent(String path, JSONObject json, Map<String, String> map) throws JSONException {
        StringBuilder crashInfoBuilder = new StringBuilder("");
        crashInfoBuilder.append(
                "===============================" + UUID.randomUUID().toString() + "============================\n");
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            crashInfoBuilder.append(key + "=" + json.getString(key) + "\n");
        }
        crashInfoBuilder.append("\n");
        crashInfoBuilder.append("Application Not Responding message=" + map.toString());
        crashInfoBuilder.append("\n");
        crashInfoBuilder.append("\n");
        crashInfoBuilder.append(path);
        crashInfoBuilder.append("\n");
        crashInfoBuilder.append("\n");
        crashInfoBuilder.append("Url Schema history full:\n");
        crashInfoBuilder.append(mCrashReportData.getSchemas() + "\n");
        return crashInfoBuilder;
    }

    /**
     * Only the first uncaughtException step is guarded by its own catch; if it fails, the crash is
     * forwarded with nothing written.
     */
    public static class CrashHandler implements Thread.UncaughtExceptionHandler {

        @Override
        public final void uncaughtException(Thread thread, Throwable e) {
            // a failing check still hands the crash on to the default handler
            boolean reportOn;
            try {
                // isReportOn throws before initialize because application is null, and reportFile
                // is null then too; either way no report is written.
                reportOn = isReportOn() && reportFile != null;
            } catch (Throwable e1) {
                e1.printStackTrace();
                reportOn = false;
            }
            if (reportOn) {
                boolean hasOutOfMemoryError = hasOutOfMemoryError(e);
                StringWriter stringWriter = null;
                PrintWriter printWriter = null;
                PrintWriter reportWriter = null;
                PrintWriter bakReportWriter = null;
                try {
                    // The marker is recreated so that its modification time is this crash's time,
                    // which initialize compares on the next start.
                    if (hasOutOfMemoryError) {
                        File outOfMemory = new File(reportFile.getParent(), "out_of_memory");
                        outOfMemory.delete();
                        outOfMemory.createNewFile();
                    }
                    // The JSON is built first; its fields are listed in the text, and that text is
                    // then attached back into the JSON through setCrashContent.
                    JSONObject json = CrashReportHttpService.getCrashObject(mCrashReportData,
                            thread.getName(), e.toString());
                    stringWriter = new StringWriter();
                    printWriter = new PrintWriter(stringWriter);
                    printWriter.println(
                            "===============================" + UUID.randomUUID().toString() + "============================");
                    Iterator<String> keys = json.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        printWriter.println(key + "=" + json.getString(key));
                    }
                    printWriter.println();
                    e.printStackTrace(printWriter);
                    printWriter.println();
                    printWriter.println();
                    printWriter.println("Url Schema history full:");
                    printWriter.println(mCrashReportData.getSchemas());
                    CrashReportHttpService.setCrashContent(json, stringWriter.toString());
                    // Both writers are flushed before sendCrash so that isAvailable and getReport
                    // find the complete file on disk.
                    reportWriter = new PrintWriter(reportFile, "utf-8");
                    reportWriter.print(json.toString());
                    reportWriter.flush();
                    bakReportWriter = new PrintWriter(reportBakFile, "utf-8");
                    bakReportWriter.print(stringWriter.toString());
                    bakReportWriter.flush();
                    // The upload is attempted on the crashing thread; if it does not finish,
                    // reportFile stays on disk for a later sendCrash.
                    sendCrash();
                } catch (Throwable e2) {
                    e2.printStackTrace();
                } finally {
                    if (stringWriter != null) {
                        try {
                            stringWriter.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                    if (printWriter != null) {
                        printWriter.close();
                    }
                    if (reportWriter != null) {
                        reportWriter.close();
                    }
                    if (bakReportWriter != null) {
                        bakReportWriter.close();
                    }
                }

                // An OutOfMemoryError crash kills the process without calling the previous
                // handler; other crashes are forwarded to it when one exists.
                if (!hasOutOfMemoryError) {
                    if (defaultHandler != null) {
                        defaultHandler.uncaughtException(thread, e);
                    }
                } else {
                    Process.killProcess(Process.myPid());
                }
            } else if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, e);
            }
        }
    }

    /**
     * The app id is passed as a string here, while isAvailable passes it unconverted; before
     * initialize this throws because mCrashReportData is null.
     */
    public static boolean isAnrOn() {
        return LogReportSwitcher.instance().isLogReport(
                "anr",
                String.valueOf(mCrashReportData.getAppId()));
    }
}
