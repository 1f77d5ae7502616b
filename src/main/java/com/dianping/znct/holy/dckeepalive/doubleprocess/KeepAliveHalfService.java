/*
 * Each subclass names its partner in other(). On every start command this half starts and binds
 * that partner, and when the binding drops because the partner's process died,
 * onServiceDisconnected starts and binds it again. Every bind shares the one connection object,
 * which onDestroy unbinds. The binder it hands out only reports the concrete subclass name.
 */
package com.dianping.znct.holy.dckeepalive.doubleprocess;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * One half of the double-process keep-alive: it binds the other half and starts and binds it
 * again whenever that process goes away.
 */
abstract class KeepAliveHalfService extends Service {

    /** The other half. */
    abstract Class<? extends Service> other();

    private final ProcessService.Stub binder = new ProcessService.Stub() {
        @Override
        public String getServiceName() {
            // This is the simple name of the running subclass, such as "LocalService", not of this
            // abstract class.
            return KeepAliveHalfService.this.getClass().getSimpleName();
        }
    };

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The system calls this when the partner's hosting process goes away; starting and
            // binding again brings the partner back.
            bindOther();
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        bindOther();
        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // onStartCommand again and so binds the partner again.
        return START_STICKY;
    }

    private void bindOther() {
        Intent intent = new Intent(this, other());
        try {
            // The partner is started before it is bound, so it keeps running as a started service
            // even after this binding ends.
            startService(intent);
            bindService(intent, connection, Context.BIND_IMPORTANT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        try {
            // unbindService throws when the connection was never bound, for example when bindOther
            // failed; that exception is ignored so super.onDestroy still runs.
            unbindService(connection);
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }
}
