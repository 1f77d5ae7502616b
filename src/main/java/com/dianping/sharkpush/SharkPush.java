package com.dianping.sharkpush;

/**
 * Push commands: each registered command runs as a request through SharkPushPikeAdapter, which
 * starts a Pike client for it (see PikeClient for the link) and hands each message of the command
 * to the request's callback.
 */
public class SharkPush {

    public static boolean DEBUG = false;

    private static final String TAG = "SharkPush";

    public static void init() {
        SharkPushPikeAdapter.instance();
    }

    public static void registerPush(final String cmd, boolean useGlobalLongLink, boolean callbackOnMainThread,
                                    SharkPushRequest.PushCallback callback) {
        final SharkPushRequest request = new SharkPushRequest(cmd, 0, useGlobalLongLink, callbackOnMainThread, callback);
        SharkPushPikeAdapter.instance().processTask(new Runnable() {
            @Override
            public void run() {
                if (!SharkPushPikeAdapter.instance().startPikeClient(request)) {
                    PushUtils.log(TAG, "cmd " + cmd + " is not routed to pike");
                }
            }
        });
    }

    public static void updateUnionid(String id) {
        SharkPushPikeAdapter.instance().updateUnionId(id);
    }
}
