/*
 * Routes push subscriptions to pike clients and keeps pike's user-id binding in step with login
 * and logout. A single lazily built instance holds one PikeClient per bizId, created on the first
 * start for that id and reused after that. startPikeClient connects each client's incoming
 * messages to the request's callback, and stopPikeClient stops the client unless the request uses
 * the global link. Login and logout requests pass through a queue whose head is the request in
 * flight: a pike success removes it and sends the next one, and a failure resends the same head
 * after a Fibonacci-scaled delay.
 */
package com.dianping.sharkpush;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvtunnelkit.core.ExecutorTask;
import com.dianping.nvtunnelkit.utils.StringUtils;
import com.dianping.nvtunnelkit.utils.Utils;
import com.dianping.sdk.pike.CommonCallback;
import com.dianping.sdk.pike.PikeClient;
import com.dianping.sdk.pike.PikeConfig;
import com.dianping.sdk.pike.PikeCoreConfig;
import com.dianping.sdk.pike.PikeGlobal;
import com.dianping.sdk.pike.message.MessageReceiver;
import com.dianping.sdk.pike.message.PikeRecvMessage;
import com.dianping.sdk.pike.util.PikeUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;

public class SharkPushPikeAdapter {

    /**
     * Double-checked locking; sInstance is volatile, so no thread sees a half-built adapter. The
     * adapter is built from NVGlobal.context() on the first call.
     */
    public static SharkPushPikeAdapter instance() {
        if (sInstance == null) {
            synchronized (SharkPushPikeAdapter.class) {
                if (sInstance == null) {
                    sInstance = new SharkPushPikeAdapter(NVGlobal.context());
                }
            }
        }
        return sInstance;
    }

    private SharkPushPikeAdapter(Context context) {
        // A debug build of the host app turns on both SharkPush.DEBUG and pike's debug flag.
        if (PikeUtils.isApkInDebug(context)) {
            SharkPush.DEBUG = true;
            PikeGlobal.setDebug(true);
        }
    }

    /**
     * An explicit per-biz entry wins, so a false entry opts a biz out even when the all-biz switch
     * is on; with no entry, the switch decides. An empty bizId, or any exception such as unboxing
     * a null entry, gives false.
     */
    private boolean isSupportPike(String bizId) {
        if (StringUtils.isNotEmpty(bizId)) {
            try {
                Map<String, Boolean> sharkpushBizMap = PikeCoreConfig.getSharkpushBizMap();
                if (sharkpushBizMap.containsKey(bizId)) {
                    return sharkpushBizMap.get(bizId);
                } else if (PikeCoreConfig.isSharkpushAllBizEnable()) {
                    return true;
                }
            } catch (Exception e) {
                PushUtils.log(TAG, e.toString());
            }
        }
        return false;
    }

    /**
     * Manage pikeClient
     */

    private Map<String, PikeClient> pikeClientMap = new ConcurrentHashMap<>();

    public void processTask(Runnable task) {
        PikeGlobal.checkInit(task);
    }

    /**
     * Returns true only when pike handles this bizId and its client was started. A null request, a
     * missing context or an unsupported bizId gives false with nothing started.
     */
    public boolean startPikeClient(final SharkPushRequest request) {
        if (request == null) {
            PushUtils.log(TAG, "request is null");
            return false;
        }
        final String bzId = request.cmd();
        if (NVGlobal.context() == null) {
            PushUtils.log(TAG, "bizId: " + bzId + " context is null");
            return false;
        }
        if (isSupportPike(bzId)) {
            PushUtils.log(TAG, "sharkpush adapt to pike client start, bzId: " + bzId);
            PikeClient pikeClient;
            if (pikeClientMap.containsKey(bzId)) {
                pikeClient = pikeClientMap.get(bzId);
            } else {
                // A new client's alias is NVGlobal.unionid(), falling back to
                // PikeCoreConfig.unionid() when that is empty. updateUnionId only reaches clients
                // already in the map, so clients created later rely on this lookup.
                pikeClient = PikeClient.newClient(NVGlobal.context(), new PikeConfig.Builder().bzId(bzId)
                        .alias(TextUtils.isEmpty(NVGlobal.unionid()) ? PikeCoreConfig.unionid() : NVGlobal.unionid()).build());
                pikeClientMap.put(bzId, pikeClient);
            }
            // The receiver is set on every start and replaces the previous one, so messages for a
            // bizId go to the callback of the latest request started for it.
            pikeClient.setMessageReceiver(new MessageReceiver() {
                @Override
                public void onMessageReceived(List<PikeRecvMessage> list) {
                    // One try spans the whole list, so an exception from an inline callback skips
                    // the rest of that batch; callbacks scheduled on ExecutorTask run outside this
                    // catch.
                    try {
                        for (final PikeRecvMessage pikeRecvMessage : list) {
                            PushUtils.log(TAG, "pike recv bizId: " + pikeRecvMessage.getBzId() + ", messageID: " + pikeRecvMessage.getMessageId() + ", msg: " + (pikeRecvMessage.getMessage() != null ? new String(pikeRecvMessage.getMessage()) : null));
                            if (request.callback() != null) {
                                // When true, the callback runs inline on the thread that delivers
                                // the list; when false, each message is handed to ExecutorTask as
                                // its own task.
                                if (request.callbackOnMainThread()) {
                                    request.callback().onReceive(bzId, pikeRecvMessage.getMessage());
                                } else {
                                    ExecutorTask.getInstance().schedule(new Runnable() {
                                        @Override
                                        public void run() {
                                            request.callback().onReceive(bzId, pikeRecvMessage.getMessage());
                                        }
                                    });
                                }
                            }
                        }
                    } catch (Exception e) {
                        PushUtils.log(TAG, e.toString());
                    }
                }
            });
            pikeClient.start();
            return true;
        }
        return false;
    }

    public void stopPikeClient(SharkPushRequest request) {
        if (request == null) {
            return;
        }
        String bzId = request.cmd();
        if (StringUtils.isNotEmpty(bzId) && pikeClientMap.containsKey(bzId)) {
            // Requests on the global long link leave the shared client running; only other
            // requests stop it.
            if (!request.globalCmd()) {
                PushUtils.log(TAG, "sharkpush adapt to pike client stop, bzId: " + bzId);
                pikeClientMap.get(bzId).stop();
            }
        }
    }


    /**
     * USER id change
     */

    private enum UserIdChangeType {Login, Logout}

    /**
     * One queued login or logout. userId is empty for a logout and is not read then.
     */
    private static class UserIdChangeRequest {

        public UserIdChangeRequest(UserIdChangeType type, String userId) {
            this.type = type;
            this.userId = userId;
        }

        public UserIdChangeType type;
        public String userId;
    }

    /**
     * Once 50 requests are waiting, new ones are dropped with a log line.
     */
    private static final int MAX_USER_ID_CACHE_SIZE = 50;
    /**
     * Caps the count passed to Utils.fibonacciSequence, so the retry delay stops growing after ten
     * failures in a row.
     */
    private static final int MAX_FIBONACCI_SEQUENCE_SIZE = 10;
    /**
     * The head is the request currently sent to pike or waiting for a retry. Access is guarded by
     * synchronizing on the queue itself.
     */
    private Queue<UserIdChangeRequest> userIdChangeCacheQueue = new LinkedList<>();
    /**
     * Counts failures in a row of the current head request.
     */
    private int userIdChangeRetryTimes;
    /**
     * Every login and logout call to pike uses this same callback, so its success and failure
     * always refer to the queue head.
     */
    private final CommonCallback callback = new CommonCallback() {
        @Override
        public void onSuccess(String response) {
            // Resetting before moving on gives the next request a fresh backoff.
            userIdChangeRetryTimes = 0;
            // handle next
            handleNextUserIdChangeRequest();
        }

        @Override
        public void onFailed(int code, String errMsg) {
            userIdChangeRetryTimes++;
            // For example, the twelfth failure in a row is clamped to 10, so the delay stays at
            // fibonacciSequence(10) seconds.
            if (userIdChangeRetryTimes > MAX_FIBONACCI_SEQUENCE_SIZE) {
                userIdChangeRetryTimes = MAX_FIBONACCI_SEQUENCE_SIZE;
            }
            long delay = Utils.fibonacciSequence(userIdChangeRetryTimes) * 1000L;
            ExecutorTask.getInstance().schedule(userIdChangeRetryTask, delay);
        }
    };

    public void updateUnionId(String unionId) {
        PushUtils.log(TAG, "update unionId: " + unionId);
        // Adds the alias only to clients that already exist; an empty unionId, or no clients, does
        // nothing.
        if (StringUtils.isNotEmpty(unionId) && pikeClientMap.size() > 0) {
            for (Map.Entry<String, PikeClient> entry : pikeClientMap.entrySet()) {
                PikeClient client = entry.getValue();
                client.addAlias(unionId);
            }
        }
    }

    public void loginUserId(String userId) {
        PushUtils.log(TAG, "login userId: " + userId);
        if (StringUtils.isNotEmpty(userId)) {
            addUserIdChangeRequest(new UserIdChangeRequest(UserIdChangeType.Login, userId));
        }
    }

    public void logoutUserId() {
        PushUtils.log(TAG, "logout userId");
        addUserIdChangeRequest(new UserIdChangeRequest(UserIdChangeType.Logout, ""));
    }

    /**
     * A request is sent at once only when the queue was empty, meaning nothing was in flight.
     * Otherwise it waits until every request ahead of it has succeeded.
     */
    private void addUserIdChangeRequest(UserIdChangeRequest request) {
        synchronized (userIdChangeCacheQueue) {
            if (userIdChangeCacheQueue.size() >= MAX_USER_ID_CACHE_SIZE) {
                PushUtils.log(TAG, "userIdChangeCacheQueue size beyond max");
                return;
            }
            boolean shouldDo = userIdChangeCacheQueue.isEmpty();
            userIdChangeCacheQueue.offer(request);
            if (shouldDo) {
                realUserIdChange(request);
            }
        }
    }

    private void handleNextUserIdChangeRequest() {
        synchronized (userIdChangeCacheQueue) {
            if (userIdChangeCacheQueue.size() > 0) {
                // Drops the finished head, then sends the new head. On an empty queue peek returns
                // null, which realUserIdChange ignores.
                userIdChangeCacheQueue.poll();
                realUserIdChange(userIdChangeCacheQueue.peek());
            }
        }
    }

    /**
     * Resends the head without removing it, so a failing request keeps being retried until pike
     * reports success.
     */
    private final Runnable userIdChangeRetryTask = new Runnable() {
        @Override
        public void run() {
            synchronized (userIdChangeCacheQueue) {
                PushUtils.log(TAG, "userIdChangeRetryTask exec queue size: " + userIdChangeCacheQueue.size());
                UserIdChangeRequest request = userIdChangeCacheQueue.peek();
                realUserIdChange(request);
            }
        }
    };

    /**
     * A null request, from an empty queue, is ignored.
     */
    private void realUserIdChange(@Nullable UserIdChangeRequest request) {
        if (request == null) {
            return;
        }
        switch (request.type) {
            case Login:
                PikeGlobal.loginUserId(request.userId, callback);
                break;
            case Logout:
                PikeGlobal.logoutUserId(callback);
                break;
        }
    }


    private static final String TAG = "SharkPushPikeAdapter";
    private static volatile SharkPushPikeAdapter sInstance;

}
