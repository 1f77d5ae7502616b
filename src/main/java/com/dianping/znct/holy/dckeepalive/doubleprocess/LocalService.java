package com.dianping.znct.holy.dckeepalive.doubleprocess;

import android.app.Service;

/**
 * The half of the double-process keep-alive running in this app's main process;
 * it keeps RemoteService alive.
 */
public class LocalService extends KeepAliveHalfService {

    @Override
    Class<? extends Service> other() {
        return RemoteService.class;
    }
}
