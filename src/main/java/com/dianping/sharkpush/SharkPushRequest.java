/*
 * Describes one push subscription: the cmd, which is also used as the pike bizId, a timeout, a
 * callback for incoming data and errors, and two flags that choose the global long link and how
 * callbacks are delivered. The shorter constructors default to not using the global link and to
 * callbackOnMainThread set to true.
 */
package com.dianping.sharkpush;

import dianping.com.nvlinker.stub.ISharkPushReceiver;

public class SharkPushRequest {

    public SharkPushRequest(String cmd, int timeout, PushCallback callback) {
        this(cmd, timeout, false, callback);
    }

    public SharkPushRequest(String cmd, int timeout, boolean useGlobalLongLink, PushCallback callback) {
        this(cmd, timeout, useGlobalLongLink, true, callback);
    }

    public SharkPushRequest(String cmd, int timeout, boolean useGlobalLongLink, boolean callbackOnMainThread, PushCallback callback) {
        this.cmd = cmd;
        this.timeout = timeout;
        this.callback = callback;
        this.useGlobalLongLink = useGlobalLongLink;
        this.callbackOnMainThread = callbackOnMainThread;
    }

    public String cmd() {
        return cmd;
    }

    public int timeout() {
        return timeout;
    }

    public PushCallback callback() {
        return callback;
    }

    public boolean globalCmd() {
        return useGlobalLongLink;
    }

    public boolean callbackOnMainThread() {
        return callbackOnMainThread;
    }

    private String cmd;

    private int timeout;

    private PushCallback callback;

    private boolean useGlobalLongLink;

    private boolean callbackOnMainThread;

    /**
     * onReceive gets the cmd and the raw payload bytes, which is how startPikeClient passes each
     * pike message.
     */
    public interface PushCallback extends ISharkPushReceiver {

        @Override
        void onError(String cmd, int errCode, String errMSg);

        @Override
        void onReceive(String cmd, byte[] data);
    }

    /**
     * Two requests match when they share the same callback instance, cmd and timeout. The two
     * flags are ignored, and a null cmd never matches, not even the same object.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof SharkPushRequest)) {
            return false;
        }
        SharkPushRequest other = (SharkPushRequest) obj;
        if (callback != other.callback()) {
            return false;
        }
        return cmd != null && cmd.equals(other.cmd) && timeout == other.timeout;
    }

    @Override
    public int hashCode() {
        // identityHashCode matches the reference comparison of callback in equals, so equal
        // requests get equal hashes.
        int result = System.identityHashCode(callback);
        result = 31 * result + (cmd != null ? cmd.hashCode() : 0);
        result = 31 * result + timeout;
        return result;
    }
}
