/*
 * Holds the storage library's process-wide state in static fields: the application context,
 * runtime, strategy controller, reporter, debug flag and current user id. ready performs one-time
 * initialization: it captures the context, installs the environment, caches the root path and
 * loads MMKV, then posts idle-task setup to the runtime. isSoSuccess records whether that worked
 * and short-circuits later calls. The report helpers forward to the reporter only when one is set,
 * and reportCleanRecord formats clean statistics into a "cips.clean" report.
 */
package com.meituan.android.cipstorage;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

class CIPStorageContext {

    static volatile Context context;

    static volatile ICIPRuntime runtime;

    static volatile ICIPSStrategyController strategyController;

    static volatile ICIPReporter reporter;

    static boolean debug;

    /**
     * Set only inside ready, from MMKV.ensureMMKV or false on failure; while it is false, each
     * ready call retries initialization.
     */
    static volatile boolean isSoSuccess = false;

    private static String userId;
    /**
     * Guards userId so that the comparison, the removal of user data and the assignment happen as
     * one step.
     */
    private static final Object userIdLock = new Object();

    static void setUserId(String newUserId) {
        synchronized (userIdLock) {
            // TextUtils.equals treats two nulls as equal, so clearing an id that is already
            // cleared does nothing.
            if (TextUtils.equals(newUserId, userId)) {
                return;
            }
            // user changed, remove previous user's data
            CIPStorageCenterManager.removeAllUserData();
            // Callers of userId() wait on the same lock during the removal, so none of them sees
            // the new id before the previous user's data is gone.
            userId = newUserId;
        }
    }

    // empty user id falls back to "user"
    static String userId() {
        synchronized (userIdLock) {
            // A null id is treated the same as an empty one.
            return TextUtils.isEmpty(userId) ? "user" : userId;
        }
    }

    /**
     * With force, a null env is replaced by a default-built one, so runtime and strategyController
     * end up non-null; without force, a null env is ignored. debug and reporter are overwritten on
     * every call, even with null. runtime is assigned only once, and an existing controller is
     * replaced only by a non-null one.
     */
    static void setCIPSEnvironment(CIPSEnvironment env, boolean force) {
        if (env == null) {
            if (force) {
                env = new CIPSEnvironment.Builder().build();
            } else {
                return;
            }
        }

        synchronized (CIPStorageContext.class) {
            debug = env.debug;
            reporter = env.reporter;
            if (runtime == null) {
                runtime = env.runtime != null
                        ? env.runtime : new DefaultCIPRuntime();
            }
            if (env.strategyController != null) {
                strategyController = env.strategyController;
            } else if (strategyController == null) {
                strategyController = new ICIPSStrategyController.Default();
            }
        }
    }

    static void ready(Context ctx, CIPSEnvironment env) {
        if (isSoSuccess) {
            return;
        }

        // This throws only when neither the argument nor an earlier call supplies a context; a
        // null ctx is accepted once context is set.
        if (ctx == null && context == null) {
            throw new CIPRuntimeException((short) 1);
        }
        synchronized (CIPStorageContext.class) {
            // This is a double check: the unlocked test above skips the lock after success, and
            // this re-test stops a thread that waited on the lock from initializing a second time.
            if (isSoSuccess) {
                return;
            }

            try {
                if (context == null) {
                    Context applicationContext = ctx.getApplicationContext();
                    context = applicationContext != null ? applicationContext : ctx;
                }
                // force=true guarantees that runtime is non-null before postAsyncTask runs below.
                setCIPSEnvironment(env, true);
                CIPUtil.setRootPathCache(context);
                isSoSuccess = MMKV.ensureMMKV();
                runtime.postAsyncTask(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            CIPSIdleTaskManager.init();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Throwable throwable) {
                // Any failure leaves isSoSuccess false so that a later ready call tries again; a
                // context captured before the failure is kept.
                isSoSuccess = false;
            }
        }
    }

    static void report(String name, Map<String, Object> params) {
        // Forwards with an empty name and a value of 0.
        report(name, "", 0, params);
    }

    static void report(String category, String name, long value, Map<String, Object> params) {
        // Every report overload is a no-op until setCIPSEnvironment installs a non-null reporter.
        if (reporter != null) {
            reporter.report(category, name, value, params);
        }
    }

    static void report(String category, String name, long value, Map<String, Object> params, boolean force) {
        if (reporter != null) {
            reporter.report(category, name, value, params, force);
        }
    }

    static void reportCleanRecord(String category, long size, Map<String, Long> pathRecords) {
        if (size <= 0) {
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("category", category);
        params.put("size", size);
        // Entries become key#value joined by commas. For example, {a=10, b=20} builds
        // ",a#10,b#20", and substring(1) drops the leading comma to give "a#10,b#20"; the order
        // follows the map's iteration.
        if (pathRecords != null && !pathRecords.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            for (Map.Entry<String, Long> record : pathRecords.entrySet()) {
                builder.append(",");
                builder.append(record.getKey());
                builder.append("#");
                builder.append(record.getValue());
            }
            params.put("path", builder.substring(1));
        }
        report("cips.clean", params);
    }
}
