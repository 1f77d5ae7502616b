/*
 * Connects ExceptionHandler objects to Snare. The first register call stores the application
 * context and initialises Snare once, installing one crash callback. For each crash, that callback
 * walks the shared handler list and, for each handler whose strategy allows it, builds report data
 * and hands it to that handler's reporter. The count and reset methods return zero or do nothing.
 */
package com.meituan.snare;

import android.content.Context;

import java.util.ArrayList;

/**
 * @Deprecated 不再推荐使用。
 * @see Snare
 */
@Deprecated
public class ExceptionHandlerManager {

    /**
     * Guarded by LOCK. The crash callback holds the same lock while iterating, so register and
     * unregister wait while a crash is being reported.
     */
    private static ArrayList<ExceptionHandler> handlers = new ArrayList<>();
    private static final Object LOCK = new Object();
    /**
     * Guarded by the class monitor through the synchronized init, not by LOCK.
     */
    private static boolean isInit = false;
    /**
     * Set only by the first registered handler; contexts of later handlers are ignored.
     */
    private static Context context;

    /**
     * Duplicates are kept, so a handler registered twice is reported twice for one crash.
     */
    public static void register(ExceptionHandler handler) {
        synchronized (LOCK) {
            handlers.add(handler);
            if (context == null) {
                //App context
                context = handler.getContext().getApplicationContext();
            }
        }
        // Snare is initialised with the context taken from the first handler
        init();
    }

    /**
     * ArrayList.remove drops only the first matching entry.
     */
    public static void unregister(ExceptionHandler handler) {
        synchronized (LOCK) {
            handlers.remove(handler);
        }
    }

    private static synchronized void init() {
        if (isInit) {
            return;
        }

        Snare.getInstance().init(context);

        Snare.getInstance().registerCrashCallback(new CrashCallback() {
            @Override
            public void onCrash(String groupId, boolean isFirst, boolean isJava) {
                synchronized (LOCK) {
                    for (ExceptionHandler handler : handlers) {
                        if (handler.getStrategy() != null) {
                            // 1: Java crash, 2: native crash
                            int type = isJava ? 1 : 2;
                            // A null strategy means always report. A native crash passes type 2,
                            // and the Throwable carries the groupId rather than the crash itself.
                            if (!handler.getStrategy().needReport(type, Thread.currentThread(), new Throwable(groupId), handler)) {
                                continue;
                            }
                        }

                        EnvironmentData environmentData = null;
                        Environment environment = handler.getEnvironment();
                        if (environment != null) {
                            environmentData = environment.getEnvironment(handler);
                        }

                        int errType = isJava ? 1 : 2;
                        ReportData reportData = new ReportData(errType,
                                groupId,
                                FileManager.getInstance().getCurrentUUID(),
                                environmentData,
                                handler.info.get());
                        handler.getReporter().report(reportData);
                    }
                }
            }
        });

        // Set after the callback is registered. Because the method is synchronized, concurrent
        // first registrations initialise Snare only once.
        isInit = true;
    }

    @Deprecated
    public static int getTotalCount(Context context) {
        return 0;
    }

    @Deprecated
    public static int getCount(Context context, int errType) {
        return 0;
    }

    @Deprecated
    public static int getJavaExceptionCount(Context context) {
        return 0;
    }

    @Deprecated
    public static int getJNIExceptionCount(Context context) {
        return 0;
    }

    @Deprecated
    public static void resetAll(Context context) {
    }

    @Deprecated
    public static void reset(Context context, int errType) {
    }

    @Deprecated
    public static void resetJavaExceptionCount(Context context) {
    }

    @Deprecated
    public static void resetJNIExceptionCount(Context context) {
    }
}
