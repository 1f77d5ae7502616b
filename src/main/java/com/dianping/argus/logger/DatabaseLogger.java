/*
 * Stores logs in a local database and schedules their upload on three background HandlerThreads:
 * one for database writes, one for log and statistics upload tasks, one for image upload. newLog
 * queues a database write, and each finished write posts the normal upload tasks. forceUpload
 * posts the forced variants and, on a separate thread, resends failure records read through
 * ArgusMonitor. The five upload tasks are built once in TaskPool, each given this logger, and
 * re-posted every time.
 */
package com.dianping.argus.logger;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.argus.CodeArgus;
import com.dianping.argus.model.IConfigureChangeListener;
import com.dianping.argus.model.LogConfigrator;
import com.dianping.argus.model.uploadtask.ImageUploadTask;
import com.dianping.argus.model.uploadtask.LogUploadTask;
import com.dianping.argus.model.uploadtask.StatisticsUploadTask;
import com.dianping.argus.util.AppUtils;
import com.dianping.argus.util.ArgusMonitor;
import com.dianping.argus.util.CustomInfoGenetator;
import com.dianping.argus.util.DatabaseHelper;
import com.dianping.argus.util.datauploader.IDataReporter;
import com.dianping.argus.util.datauploader.UploadResponse;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseLogger implements Logger {

    private static final String TAG = "DatabaseLogger";
    /**
     * Process-wide single instance; getInstance has no locking, so it is reached only through
     * CodeArgus's once-guarded init.
     */
    private static DatabaseLogger instance;

    protected DatabaseHelper mDatabaseHelper;
    protected IDataReporter dataReporter;
    protected IConfigureChangeListener configureChangeListener;
    protected Handler logHandler;
    protected HandlerThread logThread;
    protected Handler dbHandler;
    protected HandlerThread dbThread;
    protected Handler imageHandler;
    protected HandlerThread imageThread;
    protected Context context;
    /**
     * Database writes posted but not yet finished; newLog increments it, and the posted Runnable's
     * finally block decrements it, so a failed write still frees its slot.
     */
    protected AtomicInteger dbHandlerTaskCount = new AtomicInteger(0);
    /**
     * newLog drops new logs while more than this many writes are pending.
     */
    protected final int TASK_COUNT_UP_LIMIE = 10000;
    protected TaskPool taskPool;
    private CustomInfoGenetator customInfoGenetator;

    private DatabaseLogger(CustomInfoGenetator customInfoGenerator) {
        this.customInfoGenetator = customInfoGenerator;
        context = customInfoGenerator.getContext();
        mDatabaseHelper = new DatabaseHelper(context);
        // The threads start before TaskPool is built, so the logger each task receives already has
        // live handlers.
        initImageHandler();
        initUploadHandler();
        initDBHandler();
        taskPool = new TaskPool(this);
    }

    private void initUploadHandler() {
        // Background priority keeps this thread from competing with the UI thread.
        logThread = new HandlerThread("argus_upload_thread", Process.THREAD_PRIORITY_BACKGROUND);
        logThread.start();
        logHandler = new Handler(logThread.getLooper());
    }

    private void initDBHandler() {
        dbThread = new HandlerThread("argus_db_thread", Process.THREAD_PRIORITY_BACKGROUND);
        dbThread.start();
        dbHandler = new Handler(dbThread.getLooper());
    }

    private void initImageHandler() {
        imageThread = new HandlerThread("argus_image_thread", Process.THREAD_PRIORITY_BACKGROUND);
        imageThread.start();
        imageHandler = new Handler(imageThread.getLooper());
    }

    public DatabaseHelper getDatabaseHelper() {
        return mDatabaseHelper;
    }

    public static DatabaseLogger getInstance(CustomInfoGenetator customInfoGenetator) {
        if (null == instance) {
            instance = new DatabaseLogger(customInfoGenetator);
        }

        return instance;
    }

    @Override
    public void newLog(final String level, final String category, final String message, final JSONObject extraInfo) {
        // An empty image path means no image row is written.
        newLog(level, category, message, "", extraInfo);
    }

    @Override
    public void newLog(final String level, final String category, final String message, final String imagePath, final JSONObject extraInfo) {

        //限制待处理的任务总量
        if (dbHandlerTaskCount.get() > TASK_COUNT_UP_LIMIE) {
            // Example: with 10001 writes pending the log is lost without notice, while at 10000 it
            // still goes through.
            return;
        }
        //调试模式下打印待处理LOG个数
        if (CodeArgus.isDebug()) {
            Log.i(TAG, "##Log meesage count : " + dbHandlerTaskCount.get());
        }
        // Counted before posting, so the limit covers work already queued on the database thread.
        dbHandlerTaskCount.incrementAndGet();


        dbHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Stays empty for logs without an image, and that empty key is stored with the
                    // log row.
                    String imageKey = "";

                    if (!TextUtils.isEmpty(imagePath)) {
                        // A random UUID followed by the current time in milliseconds; it links the
                        // image row to its log row.
                        imageKey = UUID.randomUUID().toString() + System.currentTimeMillis();
                        mDatabaseHelper.insertImage(imagePath, imageKey, System.currentTimeMillis());
                    }
                    // A null extraInfo throws here and is caught below, so that log is not stored.
                    mDatabaseHelper.insertLog(level, System.currentTimeMillis(), category, message, imageKey, extraInfo.toString());

                    // Every stored log posts the normal upload tasks again; whether anything is
                    // sent is up to those tasks.
                    pushLog(false);
                } catch (Exception e) {
                    android.util.Log.e(TAG, e.getMessage());
                } finally {
                    dbHandlerTaskCount.decrementAndGet();
                }
            }
        });

    }

    /**
     * Called from CodeArgus.init right after the instance is built.
     */
    public void forceUpload() {
        pushLog(true);
        uploadFailRecord();
    }

    private void pushLog(boolean force) {

        if (force) {
            // Force and normal variants are separate task objects, so a forced run and a normal
            // run can both wait in the upload queue.
            logHandler.post(taskPool.getForceLogUploadTask());
            logHandler.post(taskPool.getForceStatisticsUploadTask());
        } else {
            logHandler.post(taskPool.getNormalLogUploadTask());
            logHandler.post(taskPool.getNormalStatisticsUploadTask());
        }

        //图片上传不区分force
        imageHandler.post(taskPool.getImageUploadTask());

    }

    /**
     * 补偿历史上传失败
     */
    private void uploadFailRecord() {
        // Runs on a fresh thread instead of a handler, so the synchronous network call holds up
        // neither the upload queue nor the database queue.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // With no reporter, as with the default provider, nothing is sent and ArgusMonitor
                // is left untouched.
                if (null == dataReporter) {
                    return;
                }

                JSONArray array = ArgusMonitor.getLogContent(context);
                if (null == array || array.length() <= 0) {
                    return;
                }

                String content = array.toString();
                try {
                    // Sent as a form-style body; if encoding fails, the unencoded text is sent
                    // instead.
                    content = URLEncoder.encode(content, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                String body = "content=" + content;

                UploadResponse response = dataReporter.reportTextSync(LogConfigrator.getMonitorUrl(), body);
                // A null response counts as failure, and the failure record then has no httpCode.
                if (null == response || !response.isSuccess()) {
                    JSONObject failLog = new JSONObject();
                    try {
                        if (null != response) {
                            failLog.put("httpCode", response.statusCode);
                        }
                        failLog.put("url", LogConfigrator.getMonitorUrl());
                        failLog.put("time", System.currentTimeMillis());
                        failLog.put("osVersion", Build.VERSION.RELEASE);
                        failLog.put("appId", customInfoGenetator.getExtraLogInfo().getAppId());
                        failLog.put("os", "Android");
                        failLog.put("appVersion", AppUtils.getVersionCode(context));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A failed send hands ArgusMonitor a record of this attempt, and
                    // ArgusMonitor.clear runs only after a successful send.
                    ArgusMonitor.monitor(context, failLog);
                } else {
                    ArgusMonitor.clear(context);
                }
            }
        }).start();
    }

    public void setDataReporter(IDataReporter dataReporter) {
        this.dataReporter = dataReporter;
    }

    public IDataReporter getDataReporter() {
        return dataReporter;
    }

    public void setConfigureChangeListener(IConfigureChangeListener configureChangeListener) {
        this.configureChangeListener = configureChangeListener;
    }

    public IConfigureChangeListener getConfigureChangeListener() {
        return configureChangeListener;
    }

    public Handler getLogHandler() {
        return logHandler;
    }

    public Context getContext() {
        return context;
    }

    public CustomInfoGenetator getCustomInfoGenetator() {
        return customInfoGenetator;
    }

    public TaskPool getTaskPool() {
        return taskPool;
    }

    public void close() {
        mDatabaseHelper.close();
    }

    public void clear() {
        // Runs on the caller's thread, not the database thread; files are deleted before the rows
        // so their paths can still be read, and an empty path or missing file is skipped.
        for (JSONObject image : mDatabaseHelper.getAllImages().itemArray) {
            String path = image.optString("path");
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
            }
        }

        mDatabaseHelper.deleteAll();
    }

    /**
     * Holds one instance of each upload task for the logger's lifetime, so posting the same
     * Runnable again queues that same object again.
     */
    public class TaskPool {
        private LogUploadTask normalLogUploadTask;
        private LogUploadTask forceLogUploadTask;
        private ImageUploadTask imageUploadTask;
        private StatisticsUploadTask normalStatisticsUploadTask;
        private StatisticsUploadTask forceStatisticsUploadTask;


        public TaskPool(DatabaseLogger logger) {
            normalLogUploadTask = new LogUploadTask(logger, false);
            forceLogUploadTask = new LogUploadTask(logger, true);
            imageUploadTask = new ImageUploadTask(logger);
            normalStatisticsUploadTask = new StatisticsUploadTask(logger, false);
            forceStatisticsUploadTask = new StatisticsUploadTask(logger, true);
        }

        public LogUploadTask getForceLogUploadTask() {
            return forceLogUploadTask;
        }

        public StatisticsUploadTask getForceStatisticsUploadTask() {
            return forceStatisticsUploadTask;
        }

        public ImageUploadTask getImageUploadTask() {
            return imageUploadTask;
        }

        public LogUploadTask getNormalLogUploadTask() {
            return normalLogUploadTask;
        }

        public StatisticsUploadTask getNormalStatisticsUploadTask() {
            return normalStatisticsUploadTask;
        }
    }

}
