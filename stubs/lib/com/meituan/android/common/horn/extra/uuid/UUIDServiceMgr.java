// Stand-in for the Horn remote-config SDK's uuid hook (com.meituan.android.common.horn.extra.uuid).
package com.meituan.android.common.horn.extra.uuid;

public final class UUIDServiceMgr {
    private static final UUIDServiceMgr INSTANCE = new UUIDServiceMgr();
    private final IUUIDService service = new IUUIDService() {
    };

    public static UUIDServiceMgr get() {
        return INSTANCE;
    }

    public IUUIDService service() {
        return service;
    }
}
