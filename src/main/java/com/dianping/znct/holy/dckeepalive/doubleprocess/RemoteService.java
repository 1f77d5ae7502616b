package com.dianping.znct.holy.dckeepalive.doubleprocess;

import android.app.Service;

/**
 * The half of the double-process keep-alive running in its own process (:remote in the manifest);
 * it keeps LocalService alive.
 */
public class RemoteService extends KeepAliveHalfService {

    @Override
    Class<? extends Service> other() {
        return LocalService.class;
    }
}
