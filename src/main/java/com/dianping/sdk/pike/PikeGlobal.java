/*
 * Holds process-wide Pike state and defers work until it is set. init records the context, app id
 * and union id callback under the class lock, then runs every task that checkInit queued before
 * it, in queue order. setDebug writes the flag PikeCoreConfig.isDebug reads, and the login and
 * logout calls build packets and send them through PikeClient.
 */
package com.dianping.sdk.pike;

import android.content.Context;

import com.dianping.sdk.pike.packet.LoginUserIdReplyBean;
import com.dianping.sdk.pike.packet.LoginUserIdSendBean;
import com.dianping.sdk.pike.packet.LogoutUserIdReplyBean;
import com.dianping.sdk.pike.packet.LogoutUserIdSendBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide Pike settings: the app, its union id and the environment.
 */
public class PikeGlobal {
    private static Context context;
    private static int appId;
    private static UnionidCallback unionidCallback;
    private static boolean beta;
    /**
     * Tasks that checkInit queued while context was still null; guarded by the class lock and
     * emptied by init.
     */
    private static final List<Runnable> tasksBeforeInit = new ArrayList<>();

    public interface UnionidCallback {
        String unionid();
    }

    public static void init(Context ctx, int id, UnionidCallback callback) {
        List<Runnable> tasks;
        synchronized (PikeGlobal.class) {
            // Stores the application context when there is one and falls back to ctx itself; ctx
            // must not be null.
            context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
            appId = id;
            unionidCallback = callback;
            // The queue is copied and cleared inside the lock, and the tasks run outside it, so
            // checkInit calls made during or after init skip the queue and run at once.
            tasks = new ArrayList<>(tasksBeforeInit);
            tasksBeforeInit.clear();
        }
        for (Runnable task : tasks) {
            task.run();
        }
    }

    /**
     * Runs the task now once init has happened; before that it waits and runs at init.
     */
    public static void checkInit(Runnable task) {
        synchronized (PikeGlobal.class) {
            // A null context is the only sign that init has not run yet.
            if (context == null) {
                tasksBeforeInit.add(task);
                return;
            }
        }
        // Runs on the caller's thread, after the lock has been released.
        task.run();
    }

    public static void setBeta(boolean isBeta) {
        beta = isBeta;
    }

    public static void setDebug(boolean debug) {
        // Sets the volatile flag in PikeCoreConfig, so other threads see the change.
        PikeCoreConfig.debug = debug;
    }

    /**
     * Logs the user in on the link of a started client; the callback gets the server's answer.
     */
    public static void loginUserId(String userId, CommonCallback callback) {
        LoginUserIdSendBean bean = new LoginUserIdSendBean();
        bean.userId = userId;
        PikeClient.sendOnAnyLink(bean, LoginUserIdReplyBean.class, callback);
    }

    public static void logoutUserId(CommonCallback callback) {
        PikeClient.sendOnAnyLink(new LogoutUserIdSendBean(), LogoutUserIdReplyBean.class, callback);
    }

    static int getAppId() {
        return appId;
    }

    static String unionid() {
        // Returns "" until init supplies a callback; the callback is asked on each call and its
        // answer is not cached.
        return unionidCallback == null ? "" : unionidCallback.unionid();
    }
}
