/*
 * Keeps running sessions by id, with one scheduled timeout runnable per id. addSession registers a
 * session and schedules its timeout. clearSession unschedules that timer, drops the session and
 * cancels the ack timer on its bound connection. When a timer fires it reports the session to the
 * callback first and clears it afterwards, so the callback still finds the session registered.
 */
package com.dianping.nvtunnelkit.tn;

import com.dianping.nvtunnelkit.core.ExecutorTask;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Session管理，定时超时移除机制
 */
public class TNSessionManager {

    public interface Callback {
        /**
         * Session超时回调
         * @param session session
         */
        void onSessionTimeout(TNSession session);
    }

    /**
     * Both maps are keyed by session id and are concurrent, because timers and tunnel callbacks
     * touch them from different threads.
     */
    private final Map<String, TNSession> mRunningSession = new ConcurrentHashMap<>();
    private final Map<String, Runnable> mTimeoutRunnable = new ConcurrentHashMap<>();

    private Callback mCallback;

    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

    /**
     * 添加session
     * @param session session
     */
    public void addSession(TNSession session) {
        if (session == null) {
            return;
        }
        mRunningSession.put(session.id, session);
        startSessionTimeout(session);
    }

    /**
     * 启动超时计时
     * @param session session
     */
    private void startSessionTimeout(final TNSession session) {
        if (session == null) {
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // 超时失败返回
                if (mCallback != null) {
                    mCallback.onSessionTimeout(session);
                }
                clearSession(session.id);
            }
        };
        // Storing the new runnable returns any earlier one for the same id, which is unscheduled,
        // so re-adding an id restarts its countdown rather than leaving two timers.
        Runnable previousRunnable = mTimeoutRunnable.put(session.id, runnable);
        ExecutorTask.getInstance().unschedule(previousRunnable);
        ExecutorTask.getInstance().schedule(runnable, session.timeout());
    }

    /**
     * 绑定对应连接到session
     * @param sessionId session id
     * @param connection 连接
     */
    public void attachConnection(String sessionId, TNTunnelConnection connection) {
        TNSession session = mRunningSession.get(sessionId);
        if (session != null) {
            session.connection = connection;
        }
    }

    /**
     * 清理session
     * @param sessionId session id
     */
    public void clearSession(String sessionId) {
        if (sessionId == null) {
            return;
        }
        // The timer is unscheduled before the session is removed, so a clear coming from the
        // timeout path or from outside both leave nothing scheduled for the id.
        Runnable timeoutRunnable = mTimeoutRunnable.remove(sessionId);
        ExecutorTask.getInstance().unschedule(timeoutRunnable);
        TNSession session = mRunningSession.remove(sessionId);
        // A session that never reached sendingStart has no connection and so no ack timer to
        // cancel.
        if (session != null && session.connection != null) {
            session.connection.cancelAckTimeout();
        }
    }

    public TNSession getSession(String sessionId) {
        if (sessionId == null) {
            return null;
        }
        return mRunningSession.get(sessionId);
    }

    /**
     * 清除所有Session
     */
    public void clearAllSession() {
        // Each session's timer and ack timer are cancelled before the map is emptied.
        for (TNSession session : mRunningSession.values()) {
            Runnable timeoutRunnable = mTimeoutRunnable.remove(session.id);
            ExecutorTask.getInstance().unschedule(timeoutRunnable);
            if (session.connection != null) {
                session.connection.cancelAckTimeout();
            }
        }
        mRunningSession.clear();
    }

    /**
     * 获取所有Session列表
     * @return Session列表
     */
    public Map<String, TNSession> getAllSessions() {
        // The live map is returned, not a copy, so callers see later changes and can remove
        // entries from it.
        return mRunningSession;
    }
}
