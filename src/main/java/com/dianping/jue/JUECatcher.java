/*
 * Installs itself as the process-wide default uncaught-exception handler and decides how the
 * process ends after a crash. register must run first: it keeps the previous default handler,
 * once, in a static field, and stores the application, a reporter and a static veto callback. On a
 * crash, uncaughtException builds a crash log, reports it, saves recovery info in the main process
 * and leaves a marker file for out-of-memory crashes. It then may relaunch a page through
 * recoverPage, and finally kills the process, exits, or passes the crash on to the previous
 * handler. needRecover gates the relaunch on the CatchRecoverConfig and on process, thread and
 * foreground checks.
 */
package com.dianping.jue;

import android.app.Application;
import android.text.TextUtils;

import com.dianping.anr.ReadFileUtil;
import com.dianping.core.CatchRecoverConfig;
import com.dianping.core.Reporter;
import com.dianping.utils.CatcherUtils;
import com.dianping.utils.RecoverPrefHelper;

import java.io.File;

/**
 * UEH
 */
public class JUECatcher implements Thread.UncaughtExceptionHandler {

    /**
     * Static, so it is shared by all instances; the most recent register call replaces it.
     */
    private static HandlerException handlerException;
    private CatchRecoverConfig mCatchRecoverConfig;
    /**
     * Set only on the first registration, so it always keeps the handler that was the default
     * before this class was first installed.
     */
    public static Thread.UncaughtExceptionHandler oldHandler;
    public Application crashApplication;
    public Reporter reporter;


    public interface HandlerException {
        boolean handlerExceptionAble();
    }


    public JUECatcher() {

    }

    public JUECatcher(CatchRecoverConfig catchRecoverConfig) {
        mCatchRecoverConfig = catchRecoverConfig;
    }

    /**
     * Walks the cause chain for at most 15 throwables, and stops early at a null cause or a
     * throwable that is its own cause. Example: a RuntimeException caused by an OutOfMemoryError
     * is not a match at i=0, then ex becomes the error and i=1 returns true.
     */
    public static boolean hasOutOfMemoryError(Throwable e) {
        if (e == null) {
            return false;
        }
        Throwable cause = e.getCause();
        Throwable ex = e;
        for (int i = 0; i < 15; i++) {
            if (ex instanceof OutOfMemoryError)
                return true;
            if (cause == null || cause == ex)
                break;
            Throwable tmpEx = cause;
            cause = cause.getCause();
            ex = tmpEx;
        }
        return false;
    }

    public void setRecoverConfig(CatchRecoverConfig catchRecoverConfig) {
        mCatchRecoverConfig = catchRecoverConfig;
    }

    public void register(Application application, HandlerException handlerException, Reporter reporter) {
        //获取默认的
        Thread.UncaughtExceptionHandler defaultExHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Later register calls skip the swap, so this handler is never chained to itself, but they
        // still replace the application, reporter and veto callback.
        if (oldHandler == null) {
            oldHandler = defaultExHandler;
            //设置自定义的
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
        crashApplication = application;
        JUECatcher.handlerException = handlerException;
        this.reporter = reporter;
    }


    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // The log is built once, so the reporter and the saved recovery info get the same text.
        String crashLog = ReadFileUtil.getCrashLog(throwable);
        if (reporter != null)
            reporter.report(thread, crashLog);
        if (CatcherUtils.isMainProcess(crashApplication))
            RecoverPrefHelper.saveRecoverInfo(crashApplication, crashLog);
        boolean recover = false;
        //Low memory exception will also generate a recover operation
        boolean isMemoryCrash = false;
        try {
            isMemoryCrash = hasOutOfMemoryError(throwable);
            if (isMemoryCrash) {
                //Leave a marker file for the out-of-memory crash
                File file = new File(crashApplication.getFilesDir(), "out_of_memory");
                file.delete();
                file.createNewFile();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (needRecover()) {
                //重新拉起界面
                recover = recoverPage();
            }
            //内存溢出类型的
            if (isMemoryCrash) {
                // An out-of-memory crash always kills the process, after any relaunch, and never
                // reaches the previous handler or the veto callback.
                android.os.Process.killProcess(android.os.Process.myPid());
            } else {
                // A callback that returns false blocks the previous handler; System.exit runs only
                // on the main thread, and on other threads the method just returns.
                if (handlerException != null && !handlerException.handlerExceptionAble()) {
                    //Don't call send the messages and direct kill the process
                    if (CatcherUtils.isMainThread())
                        System.exit(1);
                } else if (oldHandler != null) {
                    // When a page was relaunched, the process is killed rather than handing the
                    // crash to the previous handler.
                    if (needRecover() && recover) {
                        android.os.Process.killProcess(android.os.Process.myPid());
                    } else {
                        //交给之前的默认处理器
                        oldHandler.uncaughtException(thread, throwable);
                    }
                } else {
                    // With no previous handler to pass the crash to, the process is killed
                    // directly.
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        }
    }

    /**
     * Tries the schema, then the configured class, then the app's launch intent, and starts only
     * the first one that resolves to an activity; it returns false if none does or if config or
     * application is missing.
     */
    private boolean recoverPage() {
        if (mCatchRecoverConfig == null)
            return false;
        if (crashApplication == null)
            return false;
        if (!TextUtils.isEmpty(mCatchRecoverConfig.getRecoverSchema()) && CatcherUtils.isIntentAvailable(crashApplication, mCatchRecoverConfig.getRecoverSchema())) {
            CatcherUtils.startActivity(crashApplication, mCatchRecoverConfig.getRecoverSchema());
        } else if (mCatchRecoverConfig.getRecoverClazz() != null && CatcherUtils.isIntentAvailable(crashApplication, mCatchRecoverConfig.getRecoverClazz())) {
            CatcherUtils.startActivity(crashApplication, mCatchRecoverConfig.getRecoverClazz());
        } else if (CatcherUtils.isIntentAvailable(crashApplication, CatcherUtils.getLaunchIntent(crashApplication))) {
            CatcherUtils.startActivity(crashApplication, CatcherUtils.getLaunchIntent(crashApplication));
        } else {
            return false;
        }
        return true;
    }

    /**
     * 没有配置的话，不开启自动恢复逻辑
     */
    private boolean needRecover() {
        // Recovery requires auto-recover, a positive RecoverPrefHelper check and the main process;
        // the config can then veto it on a worker thread or while the app is in the background.
        if (mCatchRecoverConfig == null)
            return false;
        if (crashApplication == null)
            return false;
        boolean needRecover = mCatchRecoverConfig.isAutoRecover() && RecoverPrefHelper.shouldRecover(crashApplication) && CatcherUtils.isMainProcess(crashApplication);
        if (!mCatchRecoverConfig.isRecoverInSubThread() && !CatcherUtils.isMainThread())
            needRecover = false;
        if (!mCatchRecoverConfig.isRecoverInBackground() && CatcherUtils.isAppInBackground(crashApplication))
            needRecover = false;
        return needRecover;
    }


}
