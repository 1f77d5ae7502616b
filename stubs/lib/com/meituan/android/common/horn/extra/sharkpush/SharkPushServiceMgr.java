// Stand-in for the Horn remote-config SDK's push hook (com.meituan.android.common.horn.extra.sharkpush).
package com.meituan.android.common.horn.extra.sharkpush;

public final class SharkPushServiceMgr {
    private static final SharkPushServiceMgr INSTANCE = new SharkPushServiceMgr();
    private final ISharkPushService service = new ISharkPushService() {
    };

    public static SharkPushServiceMgr get() {
        return INSTANCE;
    }

    public ISharkPushService service() {
        return service;
    }
}
