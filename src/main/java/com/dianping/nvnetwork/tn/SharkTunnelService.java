/*
 * Runs network requests over a long-lived tunnel and opens or closes that tunnel according to
 * global config and whether the app is in the background. exec wraps each request in an Observable
 * that, on an io thread, registers a Result keyed by its TNRequest, sends it, and blocks on the
 * Result until the tunnel callbacks onSuccess or onError fill it in. Heartbeats, prepareTunnel and
 * mode broadcasts all lead to checkStateStartAndClose, which starts the tunnel or closes it now or
 * after a delay. The load-balancer service supplies tunnel addresses; its own config requests go
 * through the fork HTTP service, and its completion callback starts address racing on the tunnel.
 */
package com.dianping.nvnetwork.tn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.dianping.nvlbservice.GlobalLBService;
import com.dianping.nvlbservice.ILBDataFetcher;
import com.dianping.nvlbservice.ILBService;
import com.dianping.nvlbservice.TunnelType;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.NVGlobalConfig;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.fork.RxForkHttpService;
import com.dianping.nvnetwork.http.RxHttpService;
import com.dianping.nvnetwork.tunnel.Encrypt.SocketSecureManager;
import com.dianping.nvtunnelkit.core.ExecutorTask;
import com.dianping.nvtunnelkit.exception.DataSizeLimitException;
import com.dianping.nvtunnelkit.exception.SendException;
import com.dianping.nvtunnelkit.ext.NvHeartBeatListener;
import com.dianping.nvtunnelkit.kit.AddressDelegate;
import com.dianping.nvtunnelkit.kit.NvTunnel;
import com.dianping.nvtunnelkit.kit.TunnelConfig;
import com.dianping.nvtunnelkit.logger.LogTagUtils;
import com.dianping.nvtunnelkit.logger.Logger;
import com.dianping.nvtunnelkit.secure.SecureInfo;
import com.dianping.nvtunnelkit.tn.TNBaseTunnel;
import com.dianping.nvtunnelkit.tn.TNRequest;
import com.dianping.nvtunnelkit.tn.TNResponse;
import com.dianping.nvtunnelkit.tn.TNSecureManagerHelper;
import com.dianping.nvtunnelkit.tn.TNSession;
import com.dianping.nvtunnelkit.tn.TNTunnelConfig;
import com.dianping.nvtunnelkit.utils.StringUtils;

import dianping.com.nvlinker.NVLinker;

import java.net.SocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Serves as the tunnel's address source, secure-info source and result callback, and as the load
 * balancer's completion callback, so one instance links both services.
 */
public class SharkTunnelService implements RxHttpService, AddressDelegate, TNBaseTunnel.SecureDelegate,
        NvTunnel.Callback<TNRequest, TNResponse>, ILBService.Callback {

    private static final String TAG = LogTagUtils.logTag("SharkTunnelService");

    /**
     * When true, logTime and requestTimeInfo write per-thread timing traces to logcat under the
     * tag tntime; otherwise both return at once.
     */
    public static boolean DEBUG_TIME = false;

    private final Context mContext;
    private final SharkTunnel mTNTunnel;
    /**
     * In-flight requests: exec adds each Result before sending and removes it in finally, so
     * callbacks for a request that has already finished find no entry and are dropped.
     */
    private final Map<TNRequest, Result> mResultMap;

    private final ILBService mLBService;
    /**
     * Set when checkStateStartAndClose triggers the first load-balancer fetch; nothing in this
     * class resets it, so later address refreshes come from refreshAddressList.
     */
    private final AtomicBoolean mLoadBalanceFetch;
    /**
     * True while a close is requested, immediate or scheduled, and not cancelled by a re-enable;
     * it stops a second close from being scheduled and lets the delayed runnable skip closing.
     */
    private final AtomicBoolean mClosedSend = new AtomicBoolean(false);
    /**
     * Re-entry guard for checkStateStartAndClose: a caller that loses the compareAndSet skips the
     * check instead of waiting for it.
     */
    private final AtomicBoolean mCheckState = new AtomicBoolean(false);

    private final LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Written from the broadcast receivers and read by isTunnelEnable on other threads, hence
     * volatile.
     */
    private volatile boolean mBackgroundState;

    private final Runnable mCloseTunnelRunnable = new Runnable() {
        @Override
        public void run() {
            // Re-checked because checkStateStartAndClose clears the flag and unschedules this
            // runnable when the tunnel becomes enabled again before the wait ends.
            if (mClosedSend.get()) {
                if (NVGlobal.debug()) {
                    Log.d(TAG, "shark r-close..");
                }
                mTNTunnel.close();
            }
        }
    };

    public SharkTunnelService(Context context) {
        // Keeps the application context so this long-lived service does not hold on to a caller's
        // component.
        mContext = context.getApplicationContext();
        mResultMap = new ConcurrentHashMap<>();
        TunnelConfig config = TNUtils.generateConfig();

        TNTunnelConfig tnTunnelConfig = new TNTunnelConfig();
        tnTunnelConfig.sessionSupport = true;
        tnTunnelConfig.enableAckTimeout = true;
        // Makes this class supply getSecureInfo and onSocketSecureInit to the tunnel's secure
        // setup.
        tnTunnelConfig.secureDelegate = this;

        mTNTunnel = new SharkTunnel(mContext, tnTunnelConfig, config, this);
        mTNTunnel.setMonitor(NVGlobal.monitorService());
        mTNTunnel.setCallback(this);
        mTNTunnel.setNvHeartBeatListener(new NvHeartBeatListener() {
            @Override
            public void onHeartBeatReached() {
                // heart is coming, open the tunnel, just for pre-connect
                if (NVGlobal.debug()) {
                    Log.d(TAG, "shark - onHeartBeatReached.");
                }
                checkStateStartAndClose();
            }
        });

        mLocalBroadcastManager = LocalBroadcastManager.getInstance(context);
        // These registrations stay until clear unregisters them.
        mLocalBroadcastManager.registerReceiver(mBackgroundReceiver, new IntentFilter("nv.global.app.mode.background"));
        mLocalBroadcastManager.registerReceiver(mForegroundReceiver, new IntentFilter("nv.global.app.mode.foreground"));
        // Reads the current mode up front so isTunnelEnable is right before the first broadcast
        // arrives.
        mBackgroundState = NVLinker.isAppBackground();

        mLoadBalanceFetch = new AtomicBoolean(false);
        mLBService = GlobalLBService.getInstance();
        // Load-balancer config requests are answered by doGetConfig, so they go over the fork HTTP
        // service and not over this tunnel.
        mLBService.addDataFetcher(new ILBDataFetcher() {
            @Override
            public Response execSync(Request request) {
                return doGetConfig(request);
            }
        });
        mLBService.addCallback(this);
    }

    /**
     * Runs the request synchronously on the default tunnel from global config; an error and an
     * empty result both give the same -170 response instead of an exception.
     */
    private Response doGetConfig(Request request) {
        final Response errorResponse = TNUtils.generateResponse(-170, "inner error 06");
        return RxForkHttpService.instance(NVGlobal.context())
                .exec(request, NVGlobalConfig.instance().getDefaultTunnel())
                .onErrorReturn(new Func1<Throwable, Response>() {
                    @Override
                    public Response call(Throwable throwable) {
                        return errorResponse;
                    }
                })
                .toBlocking()
                .firstOrDefault(errorResponse);
    }

    /**
     * Matches the tunnel to isTunnelEnable: when enabled it cancels a pending close and starts a
     * closed tunnel; when disabled, with the tunnel open and no close pending, it closes now or
     * after getCloseTunnelWaitTime ms. Example: going to background with a wait of 30000 ms
     * schedules the runnable; returning to foreground within that window clears mClosedSend and
     * unschedules it, so the tunnel stays open.
     */
    private void checkStateStartAndClose() {
        if (mCheckState.compareAndSet(false, true)) {
            boolean enable = isTunnelEnable();
            if (enable && mClosedSend.get()) {
                mClosedSend.set(false);
                ExecutorTask.getInstance().unschedule(mCloseTunnelRunnable);
            }
            if (enable && mTNTunnel.isClosed()) {
                // 开启前置任务，负载均衡
                if (!mLoadBalanceFetch.get()) {
                    mLoadBalanceFetch.set(true);
                    // Requests load-balanced addresses before starting; the results arrive in
                    // onCompleted, which passes them to startRacing.
                    mLBService.fetch(0);
                }
                if (NVGlobal.debug()) {
                    Log.d(TAG, "shark start..");
                }
                mTNTunnel.start();
            }
            if (!enable && !mTNTunnel.isClosed() && !mClosedSend.get()) {
                mClosedSend.set(true);
                long waitTime = NVGlobalConfig.instance().getCloseTunnelWaitTime();
                // A zero or negative wait time means close at once instead of scheduling.
                if (waitTime <= 0) {
                    if (NVGlobal.debug()) {
                        Log.d(TAG, "shark i-close..");
                    }
                    mTNTunnel.close();
                } else {
                    ExecutorTask.getInstance().schedule(mCloseTunnelRunnable, waitTime);
                }
            }
            mCheckState.set(false);
        }
    }

    public void prepareTunnel() {
        checkStateStartAndClose();
    }

    /**
     * The global tunnel switch overrides everything; otherwise the tunnel is enabled in
     * foreground, and in background only while close-in-background is off.
     */
    public boolean isTunnelEnable() {
        if (NVGlobalConfig.instance().isCloseTcpTunnel()) {
            return false;
        }

        // 当前在前台或者需要在后台开启，返回true
        return !mBackgroundState || !NVGlobalConfig.instance().isCloseTCPInBackground();
    }

    private void setBackgroundMode(boolean background) {
        // A repeated broadcast for the current mode is ignored, so only real transitions trigger a
        // state check.
        if (mBackgroundState == background) {
            return;
        }
        mBackgroundState = background;
        checkStateStartAndClose();
    }

    @Override
    public Observable<Response> exec(final Request req) {
        // Taken when exec is called, not on subscription, so the logged tn time includes any delay
        // before subscribing.
        final long startTime = com.dianping.nvtunnelkit.tn.TNUtils.timestamp();
        return Observable.create(new Observable.OnSubscribe<Response>() {
            @Override
            public void call(final Subscriber<? super Response> subscriber) {
                final TNRequest request = TNUtils.createRequest(req);
                try {
                    // The Result records the current io thread so cancel can interrupt it; its
                    // timeout is the request's sessionTimeout.
                    final Result result = new Result(request.sessionTimeout, req);
                    mResultMap.put(request, result);
                    mTNTunnel.send(request);
                    // Blocks until an ack or final response arrives or the timeout passes; a
                    // non-null ack is emitted as an extra onNext, so a subscriber may receive two
                    // responses.
                    Response ackResponse = tunnelCip(result.waitForAck());
                    if (ackResponse != null) {
                        subscriber.onNext(ackResponse);
                    }
                    // Uses what is left of the timeout; on timeout a generated timeout response is
                    // emitted rather than an error.
                    Response ctResponse = tunnelCip(result.waitForResp());
                    // If an interrupt already landed, setDone throws here and the catch sends a
                    // cancel instead of emitting.
                    result.setDone(); // 标记结束，防止此时线程被打断
                    subscriber.onNext(ctResponse);
                    subscriber.onCompleted();
                    requestTimeInfo(result.mTNSession, startTime);
                } catch (InterruptedException e) {
                    SharkTunnelService.logTime("tunnel exec interrupted.");
                    Logger.shark(TAG, "tunnel exec interrupted, do cancel. ID: " + request.id);
                    // 线程被打断后，可能是发送失败、收到ack后、数据接收完成前一阶段，
                    // 但是Request数据已经发送出去，所以这里兼容性处理，需要以cancel形式发送给Server
                    mTNTunnel.cancel(request);
                } finally {
                    // Runs on success, interrupt or any exception, so the map never keeps a
                    // finished request.
                    mResultMap.remove(request);
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Tags a response with tunnel code 2; null passes through unchanged.
     */
    private Response tunnelCip(final Response response) {
        if (response != null) {
            response.tunnel = 2;
        }
        return response;
    }

    /**
     * Matches by identity with the original Request and interrupts only the first match; if the
     * request already finished there is no entry and nothing happens.
     */
    public void cancel(final Request request) {
        for (Result result : mResultMap.values()) {
            if (result.mRequest == request) {
                Logger.d(TAG, "Request cancel req ID:" + request.reqId());
                result.cancel();
                break;
            }
        }
    }

    /**
     * Same as the Request variant, but matches on reqId equality through StringUtils.equals.
     */
    public void cancel(final String reqId) {
        for (Result result : mResultMap.values()) {
            if (StringUtils.equals(result.mRequest.reqId(), reqId)) {
                Logger.d(TAG, "Request cancel ID:" + reqId);
                result.cancel();
                break;
            }
        }
    }

    @Override
    public SecureInfo getSecureInfo() {
        SecureInfo secureInfo = new SecureInfo();
        secureInfo.appId = NVGlobal.appId();
        secureInfo.appVersion = NVGlobal.appVersion();
        secureInfo.unionid = NVGlobal.unionid();
        secureInfo.signB2key = NVGlobalConfig.instance().isSignB2key();
        return secureInfo;
    }

    @Override
    public void onSocketSecureInit(final TNSecureManagerHelper helper) {
        helper.addOnSocketSecureManagerEventLisenter(new SocketSecureManager.OnSocketSecureManagerEventLisenter() {
            @Override
            public void onCreateB2KeyInfoEvent(boolean result, String message, int EncryptType) {
                // 监控result数据，然后落地
                NVGlobal.monitorService().pv3(0, "tunnel_encrypt", 0, 1, result ? 200 : -145, 0, 0, EncryptType, message);
                if (result) {
                    Logger.d(TAG, "encrypt > callback : get encrypt success");
                } else {
                    Logger.d(TAG, "encrypt > callback : get encrypt failure");
                }
            }

            @Override
            public void onSignB2KeyEvent(boolean result, String message, int EncryptType) {
                // 监控result数据，然后落地
                NVGlobal.monitorService().pv3(0, "tunnel_encrypt_sign", 0, 1, result ? 200 : -147, 0, 0, EncryptType, message);
            }
        });

        inflateDeviceInfo(mContext, helper);
    }

    /**
     * Screen size is height*width in pixels, e.g. 1920*1080; screen size and device id fall back
     * to empty strings when the context, resources, metrics or content resolver are missing.
     */
    private void inflateDeviceInfo(final Context context, TNSecureManagerHelper helper) {
        String androidVersion = String.valueOf(Build.VERSION.SDK_INT);
        String deviceModel = Build.MODEL;
        String screenSize = "";
        String deviceId = "";

        if (context != null && context.getResources() != null) {
            screenSize = context.getResources().getDisplayMetrics() == null ? "" :
                    context.getResources().getDisplayMetrics().heightPixels + "*" +
                            context.getResources().getDisplayMetrics().widthPixels;
            deviceId = (context.getContentResolver() == null) ? "" : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        helper.setDeviceInfo(deviceModel, androidVersion, deviceId, screenSize);
    }

    @Override
    public List<SocketAddress> getAddressList() {
        // A closed tunnel gets null, so it is handed no addresses until it is started again.
        if (mTNTunnel == null || mTNTunnel.isClosed()) {
            return null;
        }
        final List<String> addressList = mLBService.get(TunnelType.SHARK);
        return TNUtils.transAddress(addressList);
    }

    @Override
    public void refreshAddressList() {
        // The new list is delivered later through onCompleted.
        mLBService.fetch(0);
    }

    @Override
    public void onSuccess(final TNResponse tnResponse) {
        // Finds the session by response id, then the Result by the session's original request; a
        // response whose request has left the map is dropped.
        final TNSession session = mTNTunnel.getSession(tnResponse.id);
        final Result result = mResultMap.get(session.request);
        if (result != null) {
            result.setResult(session, null);
        }
    }

    @Override
    public void onError(final TNRequest request, SendException e) {
        final Result result = mResultMap.get(request);
        if (result != null) {
            result.setResult(null, e);
        }
    }

    @Override
    public void onError(Throwable throwable) {
        Logger.shark(TAG, "onError...", throwable);
        if (throwable instanceof DataSizeLimitException) {
            //nothing
        }
    }

    public void closeTunnel() {
        mTNTunnel.close();
    }

    /**
     * Closes the tunnel and detaches this instance from load-balancer callbacks and mode
     * broadcasts.
     */
    public void clear() {
        closeTunnel();
        mLBService.removeCallback(this);
        mLocalBroadcastManager.unregisterReceiver(mBackgroundReceiver);
        mLocalBroadcastManager.unregisterReceiver(mForegroundReceiver);
    }

    // lb 回调
    @Override
    public void onCompleted(boolean success) {
        List<String> addressStringList = mLBService.get(TunnelType.SHARK);
        List<SocketAddress> list = TNUtils.transAddress(addressStringList);
        mTNTunnel.startRacing(list);
    }

    private final BroadcastReceiver mBackgroundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d(TAG, "SharkTunnelService mode background.");
            setBackgroundMode(true);
        }
    };

    private final BroadcastReceiver mForegroundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d(TAG, "SharkTunnelService mode foreground.");
            setBackgroundMode(false);
        }
    };

    /**
     * Meeting point between the blocked exec thread and tunnel callbacks: two one-shot latches,
     * one released by an ack and one by the final response.
     */
    static class Result {
        final CountDownLatch mAckDownLatch = new CountDownLatch(1);
        final CountDownLatch mRespDownLatch = new CountDownLatch(1);
        final Request mRequest;
        final Thread mThread;
        final long mTimeout;

        TNSession mTNSession;
        Response mAckResponse;
        Response mResponse;
        long mGetAckTime;
        boolean mDone; // 线程是否结束
        // 线程被打断后，可能是发送失败、收到ack后、数据接收完成前一阶段，由于mDone 标记线程结束，从而可以判断

        public Result(long timeout, Request request) {
            // Zero or negative timeouts become 1 ms so both waits stay bounded and positive.
            mTimeout = timeout <= 0 ? 1 : timeout;
            mRequest = request;
            mThread = Thread.currentThread();
        }

        Response waitForAck() throws InterruptedException {
            logTime("waitForAck ----->");
            // Marks when the ack wait began so waitForResp can spend only the remaining budget.
            mGetAckTime = System.currentTimeMillis();
            if (!mAckDownLatch.await(mTimeout, TimeUnit.MILLISECONDS)) {
                logTime("waitForAck time out.");
                Logger.shark(TAG, "response get ack time out.");
            }
            return mAckResponse;
        }

        Response waitForResp() throws InterruptedException {
            // Remaining budget: with a 10000 ms timeout and an ack after 3000 ms, 7000 ms is left;
            // if the budget is already spent, the wait is 1 ms.
            long waitTime = mTimeout - (System.currentTimeMillis() - mGetAckTime);
            logTime("waitForResp -----> waitTime: " + waitTime);
            if (!mRespDownLatch.await(Math.max(1, waitTime), TimeUnit.MILLISECONDS)) {
                logTime("waitForResp time out.");
                Logger.shark(TAG, "response get resp time out.");
            }
            if (mResponse == null) {
                logTime("resp is null, time out.");
                Logger.shark(TAG, "resp is null, time out.");
                mResponse = TNUtils.generateTimeoutResponse(mRequest);
            }
            return mResponse;
        }

        /**
         * The first final response wins: once mResponse is set, later calls only update the
         * session. An exception, or a session without a sent-to-server resp, releases both latches
         * with the final response; a sent-to-server resp releases only the ack latch and leaves
         * the response wait running.
         */
        void setResult(TNSession session, SendException exception) {
            mTNSession = session;
            if (mResponse != null) {
                return;
            }
            if (exception != null) {
                mResponse = TNUtils.transferErrorResponse(exception, mRequest);
                mAckDownLatch.countDown();
                mRespDownLatch.countDown();
            } else if (session != null && session.resp != null && session.resp.hasSentToServer) {
                mAckResponse = TNUtils.transferResponse(session);
                // hasSentToServer为true则一定是收到Ack，只触发AckDown即可。
                mAckDownLatch.countDown();
            } else {
                mResponse = TNUtils.transferResponse(session);
                mAckDownLatch.countDown();
                mRespDownLatch.countDown();
            }
        }

        /**
         * Synchronized with setDone so an interrupt cannot land after the thread has marked itself
         * done.
         */
        void cancel() {
            synchronized (this) {
                if (!mDone) { // 线程结束后，不再发送中断，防止产生中断标志
                    mThread.interrupt();
                }
            }
        }

        /**
         * Thread.interrupted clears the flag as it checks, so a cancel that arrived before this
         * point becomes an InterruptedException for exec's catch, and none can arrive after.
         */
        void setDone() throws InterruptedException {
            synchronized (this) {
                mDone = true;
                if (Thread.interrupted()) {
                    throw new InterruptedException();
                }
            }
        }
    }

    /**
     * tn time runs from exec to completion, while s is the session's own start-to-end time; the
     * session is null when no success callback set one.
     */
    private void requestTimeInfo(final TNSession session, final long startTime) {
        if (!DEBUG_TIME) {
            return;
        }
        long endTime = com.dianping.nvtunnelkit.tn.TNUtils.timestamp();
        if (session == null) {
            SharkTunnelService.logTime("timeout tnSession is null.");
        } else {
            long tnTime = endTime - startTime;
            long time = session.endTime - session.startTime;
            SharkTunnelService.logTime("s : " + time + " ms, ip: " + session.connection.getAddressIp() + ", tn time: " + tnTime + " ms.");
        }
    }

    public int tunnelStatus() {
        // Reports -10000 when the tunnel is closed and 10000 when open.
        return mTNTunnel.isClosed() ? -10000 : 10000;
    }

    private static void logTime(final String msg) {
        if (!DEBUG_TIME) {
            return;
        }
        // Prefixes the thread id so the ack and response waits of concurrent requests can be told
        // apart.
        String tid = "[tid: " + Thread.currentThread().getId() + "]";
        Log.d("tntime", tid + " -> " + msg);
    }
}
