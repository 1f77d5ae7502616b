/*
 * Installs itself as the process-wide default uncaught-exception handler and, on the first fatal
 * Java exception, writes a crash report to a prepared file before passing the exception to the
 * handler that was installed before it. The report opens with a tombstone header and the stack
 * trace. When config.enableOtherInfo is set, it then adds process, device, memory, logcat, thread
 * and extra sections in a fixed order. A static step label advances after each section and is
 * saved to a separate steps file in a finally block, so a partial report shows how far writing
 * got. AppBus foreground and background callbacks keep a static app state that goes into the
 * report.
 */
package com.meituan.snare;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.meituan.android.common.metricx.Internal;
import com.meituan.android.common.metricx.helpers.AppBus;
import com.meituan.android.common.metricx.helpers.UserActionsProvider;
import com.meituan.android.common.metricx.tailor.Tailor;
import com.meituan.android.common.metricx.utils.LogcatUtil;
import com.meituan.android.common.metricx.utils.Logger;
import com.meituan.android.common.metricx.utils.WebViewUtils;
import com.meituan.crashreporter.CrashReporter;
import com.meituan.crashreporter.CrashReporterManager;
import com.meituan.metrics.Metrics;
import com.meituan.metrics.util.DeviceUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.util.Date;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A single shared instance; init must run first so that context and config are set before
 * handleException reads them.
 */
class JavaCrashHandler implements Thread.UncaughtExceptionHandler, AppBus.OnBackgroundUIListener, AppBus.OnForegroundUIListener {

    private static final String ON_BACKGROUND = "onBackground";
    private static final String ON_FOREGROUND = "onForeground";
    /**
     * Values of writeFileStep; each label names the last section that finished, not the one being
     * written.
     */
    private static final String STEP_FILE_INIT = "File init";
    private static final String STEP_BASE_INFO = "Base info";
    private static final String STEP_MAIN_THREAD_STACK_TRACE = "Main thread stack trace";
    private static final String STEP_OOM = "OOM";
    private static final String STEP_LOGCAT = "Logcat";
    private static final String STEP_OTHER_INFO = "Other info";
    private static final String STEP_EXTRA = "Extra Info";
    private static final JavaCrashHandler instance = new JavaCrashHandler();

    /**
     * The first crashing thread clears this with compareAndSet, so only that thread writes the
     * report and every later thread takes the waiting branch.
     */
    static final AtomicBoolean needWrite = new AtomicBoolean(true);
    /**
     * Set once handleException returns or fails. Later crashing threads poll it before they
     * chain to the previous handler.
     */
    static volatile boolean isWriteFileCompleted = false;

    private Context context;
    private SnareConfig config;
    private UncaughtExceptionHandler oldHandler = null;

    /**
     * Stays background until AppBus reports a foreground transition.
     */
    private static String appState = ON_BACKGROUND;

    /**
     * Still empty if the crash file cannot be opened, in which case the steps file receives an
     * empty string.
     */
    private static String writeFileStep = "";

    private JavaCrashHandler() {
    }

    static JavaCrashHandler getInstance() {
        return instance;
    }

    /**
     * The current default handler is saved and replaced by this one only while no earlier handler
     * has been captured. After that, a call only refreshes context and config and registers the
     * listeners again.
     */
    void init(Context context, SnareConfig config) {
        this.context = context;
        this.config = config;
        UncaughtExceptionHandler oldHandler = Thread.getDefaultUncaughtExceptionHandler();
        if (this.oldHandler == null) {
            this.oldHandler = oldHandler;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
        AppBus.getInstance().register((AppBus.OnBackgroundListener) this, false);
        AppBus.getInstance().register((AppBus.OnForegroundListener) this, false);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {

        try {
            // With the app config flag set, a TimeoutException on the finalizer watchdog thread is
            // dropped completely: the return skips the report and also the call to the previous
            // handler.
            if (TextUtils.equals(t.getName(), "FinalizerWatchdogDaemon") && e instanceof TimeoutException
                    && CrashReporter.getInstance().getAppConfig().isIgnoreFinalizeTimeoutException()) {
                return;
            }

            // The finally block sets the flag even if handleException throws, so waiting threads
            // are always released.
            if (needWrite.compareAndSet(true, false)) {
                try {
                    handleException(t, e);
                } finally {
                    isWriteFileCompleted = true;
                }
                Log.d("JavaCrashHandler", "first thread write completed");
            } else {
                Log.d("JavaCrashHandler", "second thread start crash");
                // Other crashing threads poll every 500 ms until the first writer finishes, so
                // they reach the previous handler only after the report is done. An interrupt is
                // printed and the loop goes on.
                while (!isWriteFileCompleted) {
                    Log.d("JavaCrashHandler", "wait first thread write complete");
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException interruptedException) {
                        interruptedException.printStackTrace();
                    }
                }
            }
        } catch (Throwable throwable) {
            // Failures here are logged and swallowed so that the exception still reaches the
            // previous handler below.
            Logger.getSnareLogger().e("java handleException crash", throwable);
        }

        if (oldHandler != null) {
            oldHandler.uncaughtException(t, e);
        }
    }

    /**
     * Writes the report, saves the last finished step, then passes the trace text to
     * Snare.notifyCrash together with whether the tombstone reached the file.
     */
    private void handleException(Thread t, Throwable e) {
        Log.d("JavaCrashHandler", "first thread start crash");
        System.out.println("Crash GUID: " + FileManager.getInstance().getCurrentUUID());
        Date date = new Date();
        String path = FileManager.getInstance().getCurrentPrepareFilePath("Java-crash");
        File file = new File(path);

        StringWriter stringWriter = new StringWriter();
        // The trace is rendered once because it is written to the file and also passed to
        // getCrashExtraInfo and notifyCrash.
        e.printStackTrace(new PrintWriter(stringWriter));
        String throwableString = stringWriter.toString();

        RandomAccessFile pathWriter = null;
        boolean crashFileWritten = false;
        try {
            // Mode rws writes content and metadata to storage on each update, so everything
            // written so far stays on disk even if the process dies mid-report.
            pathWriter = new RandomAccessFile(file, "rws");
            pathWriter.write("****************Tombstone****************".getBytes("UTF-8"));
            pathWriter.write("\n".getBytes("UTF-8"));
            pathWriter.write(throwableString.getBytes("UTF-8"));
            // the tombstone with the stack trace is in place from here on
            crashFileWritten = true;
            StderrWatchDog.getInstance().stopWatchDog();
            writeFileStep = STEP_FILE_INIT;

            // With enableOtherInfo off, the file holds only the header and trace, and the step
            // stays at File init.
            if (config.enableOtherInfo) {
                pathWriter.write("--- --- --- --- --- --- --- --- --- --- --- --- --- --- --- ---".getBytes("UTF-8"));
                pathWriter.write("\n".getBytes("UTF-8"));
                int pid = Process.myPid();
                int tid = Process.myTid();
                String threadName = t.getName();
                String crashTime = Snare.getInstance().timeFormat.format(date);
                String startTime = Snare.getInstance().startTime;
                writeInternal(pathWriter, "Crash type", "java");
                writeInternal(pathWriter, "Crash UUID", FileManager.getInstance().getCurrentUUID());
                writeInternal(pathWriter, "Start time", startTime);
                writeInternal(pathWriter, "Crash time", crashTime);
                writeInternal(pathWriter, "Pid", pid);
                writeInternal(pathWriter, "Process name", config.processName);
                writeInternal(pathWriter, "Tid", tid);
                writeInternal(pathWriter, "Thread name", threadName);
                writeInternal(pathWriter, "App version", Internal.getAppEnvironment().getAppVersion());
                writeInternal(pathWriter, "processABI", NativeCrashHandler.aarch());
                writeInternal(pathWriter, "dfpid", CrashReporterManager.getInstance().getDfpIdInner());
                writeInternal(pathWriter, "maxMemApp", DeviceUtil.queryAppMemory(context));
                writeInternal(pathWriter, "totalMemPhone", DeviceUtil.queryTotalPhoneMemory(context));
                writeInternal(pathWriter, "totalMemApp", DeviceUtil.queryTotalAppMemory(context));
                writeInternal(pathWriter, "App state", appState);
                writeInternal(pathWriter, "Chrome version", WebViewUtils.getChromeWebviewVersion(context));
                writeInternal(pathWriter, "WebView PackageName", WebViewUtils.getChromePackageName(context));
                writeInternal(pathWriter, "APK Hash", config.getApkHash());
                writeInternal(pathWriter, "Rooted", DeviceUtil.isRoot());
                writeInternal(pathWriter, "API level", Build.VERSION.SDK_INT);
                writeInternal(pathWriter, "OS version", Build.VERSION.RELEASE);
                writeInternal(pathWriter, "ABI list", DeviceUtil.getAbiList());
                writeInternal(pathWriter, "Manufacturer", Build.MANUFACTURER);
                writeInternal(pathWriter, "Brand", Build.BRAND);
                writeInternal(pathWriter, "Model", Build.MODEL);
                writeInternal(pathWriter, "Build fingerprint", Build.FINGERPRINT);

                writeInternal(pathWriter, "MRN JS Details", Utils.getMrnJsJsonFromMap(Metrics.getInstance().collectMrnJsMemory()));
                // OOM pages are recorded only when CrashReporter.is64 is false.
                if (!CrashReporter.is64) {
                    writeInternal(pathWriter, "OOMPage", UserActionsProvider.getInstance().getOomPages());
                }

                writeInternal(pathWriter, "appLaunched", UserActionsProvider.getInstance().isAppLaunched());
                writeFileStep = STEP_BASE_INFO;

                // Main thread stack trace
                Thread mainThread = Looper.getMainLooper().getThread();
                // The main thread's stack is added only when another thread crashed, because the
                // crashing thread's trace is already above. Each frame is written as four spaces,
                // "at " and the frame text.
                if (t.getId() != mainThread.getId()) {
                    StackTraceElement[] elements = mainThread.getStackTrace();
                    StringBuilder sb = new StringBuilder();
                    for (StackTraceElement element : elements) {
                        sb.append("    at ").append(element.toString()).append("\n");
                    }

                    pathWriter.write("Main thread".getBytes("UTF-8"));
                    pathWriter.write("\n".getBytes("UTF-8"));
                    pathWriter.write(sb.toString().getBytes("UTF-8"));
                    pathWriter.write("\n".getBytes("UTF-8"));
                }
                writeFileStep = STEP_MAIN_THREAD_STACK_TRACE;

                // For an OutOfMemoryError, a heap dump is requested, its path is written when one
                // exists, and /proc/<pid>/maps is copied in 1024-byte chunks. A failed read writes
                // the text IOException instead, and a newline follows either way.
                if (e instanceof OutOfMemoryError) {

                    //Memory Map
                    pathWriter.write("Memory map".getBytes("UTF-8"));
                    pathWriter.write("\n".getBytes("UTF-8"));
                    // dump hprof
                    Tailor.getInstance().dumpHprofData();

                    // record where the hprof file went, if any
                    if (Tailor.getInstance().getHprofPath() != null) {
                        pathWriter.write(("HprofFile: " + Tailor.getInstance().getHprofPath() + "\n").getBytes("UTF-8"));
                    }
                    FileInputStream fileInputStream = null;
                    try {
                        fileInputStream = new FileInputStream("/proc/" + pid + "/maps");
                        byte[] buffer = new byte[1024];
                        int len = 0;
                        // read returns -1 at end of stream, which ends the loop.
                        while ((len = fileInputStream.read(buffer)) > 0) {
                            pathWriter.write(buffer, 0, len);
                        }
                    } catch (IOException exception) {
                        pathWriter.write("IOException".getBytes("UTF-8"));
                    } finally {
                        if (fileInputStream != null) {
                            fileInputStream.close();
                        }
                        pathWriter.write("\n".getBytes("UTF-8"));
                    }
                }
                // This label is set whether or not the error was an OutOfMemoryError; it means the
                // step was passed, not that a memory map was written.
                writeFileStep = STEP_OOM;

                // A maxLogcatLines of 0 or less skips the logcat section, but the step still
                // advances.
                if (config.maxLogcatLines > 0) {
                    writeInternal(pathWriter, "Logcat", LogcatUtil.getLogcat(pid, config.maxLogcatLines));
                }
                writeFileStep = STEP_LOGCAT;

                writeInternal(pathWriter, "Memory info", Utils.getMemoryInfo(pid));

                if (config.dumpFds) {
                    writeInternal(pathWriter, "FD info", Utils.getFds(pid));
                }

                if (config.dumpOtherThread) {
                    // The number of threads dumped is capped by dumpOtherThreadCountMax, and the
                    // crashing thread is passed in.
                    writeInternal(pathWriter, "Other threads", Utils.getAllThreadStackTrace(t, config.dumpOtherThreadCountMax));
                }
                writeFileStep = STEP_OTHER_INFO;

                pathWriter.write("--- --- --- --- --- --- --- --- --- --- --- --- --- --- --- ---".getBytes("UTF-8"));
                pathWriter.write("\n".getBytes("UTF-8"));
                pathWriter.write(Snare.getInstance().getCrashExtraInfo(throwableString, true).getBytes("UTF-8"));
                writeFileStep = STEP_EXTRA;
            }
        } catch (Throwable throwable) {
            // A failure mid-report is appended under Catch Throwable where possible. If the file
            // never opened, pathWriter is null, so that write throws and is ignored.
            try {
                writeInternal(pathWriter, "Catch Throwable", throwable.toString());
            } catch (Throwable ignored) {
            }
            Logger.getSnareLogger().e("java handleException crash when write file", throwable);
        } finally {
            // Runs on both success and failure. For example, a saved label of Logcat means the
            // logcat section finished and Memory info was the next to write.
            writeStepToFile();
            if (pathWriter != null) {
                try {
                    pathWriter.close();
                } catch (Exception ignored) {
                }
            }
        }

        // Runs after the file is closed, even when writing failed part-way.
        Snare.getInstance().notifyCrash(throwableString, crashFileWritten, true);
        Log.d("JavaCrashHandler", "first thread write completed");
        isWriteFileCompleted = true;
    }

    /**
     * Writes the label from the start of the steps file in rws mode. Every error is ignored so
     * that crash handling goes on.
     */
    private void writeStepToFile() {
        File pathFile = new File(FileManager.getInstance().getCurrentStepsFilePath("Java-crash"));
        RandomAccessFile pathWriter = null;

        try {
            pathWriter = new RandomAccessFile(pathFile, "rws");
            pathWriter.write(writeFileStep.getBytes("UTF-8"));
        } catch (Exception ignored) {
        } finally {
            if (pathWriter != null) {
                try {
                    pathWriter.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * String concatenation turns null into the text null and numbers or booleans into their
     * toString form, so a pid of 1234 is written as 1234.
     */
    private void writeInternal(RandomAccessFile pathWriter, String key, Object value) throws Throwable {
        writeInternal(pathWriter, key, "" + value);
    }

    /**
     * Each entry takes two lines, the key and then the value, and a null value is written as null.
     */
    private void writeInternal(RandomAccessFile pathWriter, String key, String value) throws Throwable {
        pathWriter.write(key.getBytes("UTF-8"));
        pathWriter.write("\n".getBytes("UTF-8"));
        pathWriter.write(value == null ? "null".getBytes("UTF-8") : value.getBytes("UTF-8"));
        pathWriter.write("\n".getBytes("UTF-8"));
    }

    @Override
    public void onBackground() {
        // Set by AppBus callbacks; it is read only when a report is written.
        appState = ON_BACKGROUND;
    }

    @Override
    public void onForeground() {
        appState = ON_FOREGROUND;
    }
}
