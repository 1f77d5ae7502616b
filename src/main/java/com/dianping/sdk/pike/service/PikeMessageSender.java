/*
 * Sends messages through a RawClient with flow control: at most windowSize requests are in flight,
 * up to pendingQueueSize more wait, and any beyond that fail at once with code -62. Every queue
 * and model access runs as a task posted to PikeExecutor. When a send completes, handleNextRequest
 * frees its slot and promotes the oldest pending request. setArgs must supply the RawClient before
 * sending, or each send fails with -65.
 */
package com.dianping.sdk.pike.service;

import android.support.annotation.NonNull;

import com.dianping.sdk.pike.CommonCallback;
import com.dianping.sdk.pike.message.MessageSendModel;
import com.dianping.sdk.pike.message.MessageSender;
import com.dianping.sdk.pike.packet.MessageBaseSendBean;
import com.dianping.sdk.pike.util.PikeExecutor;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 负责 sdk 中消息的发送，按窗口大小控制同时发送的数量，超出部分进入等待队列。
 *
 */
public class PikeMessageSender implements MessageSender {

    private static final String TAG = "PikeMessageSender";

    private String bizId;
    /**
     * Default model used until updateSendModel applies one; it supplies the window size, pending
     * limit, default timeout and retry count.
     */
    private MessageSendModel messageSendModel = new MessageSendModel();
    /**
     * Set by the first non-null model, after which later updateSendModel calls are ignored, so the
     * model never changes again.
     */
    private boolean isInit;
    private RawClient rawClient;

    private Queue<MessageSendRequest> sendingQueue = new LinkedList<>();
    private Queue<MessageSendRequest> pendingQueue = new LinkedList<>();


    public void setArgs(String bizId, RawClient rawClient) {
        this.bizId = bizId;
        this.rawClient = rawClient;
    }

    public void updateSendModel(final MessageSendModel sendModel) {
        postToWorkThread(new Runnable() {
            @Override
            public void run() {
                if (!isInit && sendModel != null) {
                    isInit = true;
                    messageSendModel = sendModel;
                }
            }
        });
    }

    @Override
    public void sendMessage(@NonNull final MessageBaseSendBean sendBean, final long timeout, final boolean retryEnable, final CommonCallback callback) {
        postToWorkThread(new Runnable() {
            @Override
            public void run() {
                boolean sendToNet = false;
                final MessageSendRequest sendRequest = new MessageSendRequest(sendBean, timeout, retryEnable, callback);
                // Example: with window size 2 and two requests in flight, a third goes to
                // pendingQueue; if that queue is also full, the caller gets -62 on the main
                // thread.
                if (sendingQueue.size() < messageSendModel.getWindowSize()) {
                    sendingQueue.offer(sendRequest);
                    sendToNet = true;
                } else {
                    if (pendingQueue.size() < messageSendModel.getPendingQueueSize()) {
                        pendingQueue.offer(sendRequest);
                    } else {
                        CommonCallbackHandler.getInstance().callCallbackFailed(sendRequest.callback, -62, "send cache queue size limit");
                    }
                }
                // The request is queued before sending, so it already counts against the window
                // when its result arrives.
                if (sendToNet) {
                    doSend(sendRequest);
                }
            }
        });
    }

    private void doSend(@NonNull final MessageSendRequest request) {
        // Fails the request with -65 when setArgs has not provided a client.
        if (rawClient == null) {
            CommonCallbackHandler.getInstance().callCallbackFailed(request.callback, -65, "raw client is null");
            return;
        }
        // A timeout of zero or less falls back to the model's send timeout; retries use the
        // model's count only when retryEnable is true, otherwise zero.
        rawClient.sendMessage(request.sendBean, request.timeout > 0 ? request.timeout : messageSendModel.getSendTimeout(), request.retryEnable ? messageSendModel.getRetryCount() : 0, new CommonCallback() {
            @Override
            public void onSuccess(String message) {
                // The slot is freed before the caller is notified, on both success and failure, so
                // a failed send still lets the next pending request go out.
                handleNextRequest(request);
                CommonCallbackHandler.getInstance().callCallbackSuccess(request.callback, message);
            }

            @Override
            public void onFailed(int code, String message) {
                handleNextRequest(request);
                CommonCallbackHandler.getInstance().callCallbackFailed(request.callback, code, message);
            }
        });
    }

    private void handleNextRequest(final MessageSendRequest lastRequest) {
        postToWorkThread(new Runnable() {
            @Override
            public void run() {
                // Removal uses equals, which MessageSendRequest does not override, so it matches
                // this exact request object.
                sendingQueue.remove(lastRequest);
                // At most one pending request is promoted per completion, which keeps the
                // in-flight count within the window.
                if (sendingQueue.size() < messageSendModel.getWindowSize()) {
                    MessageSendRequest nextRequest = pendingQueue.poll();
                    if (nextRequest != null) {
                        sendingQueue.offer(nextRequest);
                        doSend(nextRequest);
                    }
                }
            }
        });
    }

    /**
     * Holds one send call's arguments so the call can wait in pendingQueue and be matched for
     * removal when it completes.
     */
    private static class MessageSendRequest {
        public MessageBaseSendBean sendBean;
        public long timeout;
        public CommonCallback callback;
        public boolean retryEnable;

        public MessageSendRequest(MessageBaseSendBean sendBean, long timeout, boolean retryEnable, CommonCallback callback) {
            this.sendBean = sendBean;
            this.timeout = timeout;
            this.callback = callback;
            this.retryEnable = retryEnable;
        }
    }

    /**
     * All queue and model changes go through this, never through the caller's thread.
     */
    private void postToWorkThread(Runnable runnable) {
        PikeExecutor.getInstance().execute(runnable);
    }
}
