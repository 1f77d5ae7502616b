/*
 * Lazily gets a typed remote interface for one process and module, and caches it until the remote
 * side dies. getBinder() asks IPCBrigeManager for the raw IBinder and lets the subclass wrap it
 * through the abstract getBinder(IBinder). It then links a death recipient that clears the cache
 * through resetBinder(). Both methods synchronize on the instance, so a lookup and a reset never
 * interleave.
 */
package com.android.meituan.multiprocess;

import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * 处理IBinder获取和服务端binder通用处理
 */
public abstract class BaseModuleManager<T extends IInterface> {
    private String processName = null;
    private String moduleName = null;
    private T iBinder = null;

    protected BaseModuleManager(String processName, String moduleName) {
        this.processName = processName;
        this.moduleName = moduleName;
    }

    @Override
    protected void finalize() throws Throwable {
        iBinder = null;
        super.finalize();
    }

    /**
     * The subclass turns the raw IBinder into its typed interface; a null result is logged and
     * passed on to the caller.
     */
    protected abstract T getBinder(IBinder binder);

    protected synchronized T getBinder() {
        if (iBinder != null) {
            return iBinder;
        }

        IBinder remoteBinder = IPCBrigeManager.getInstance().getServiceBrige(processName, "binder_service", moduleName, IPCManager.getContext());
        if (remoteBinder == null) {
            IPCLog.log("get remoteBinder is null");
            return null;
        }

        iBinder = (remoteBinder == null ? null : getBinder(remoteBinder));
        if (iBinder != null) {
            try {
                // Once linked, death of the remote process clears the cached value, so the next
                // call fetches a fresh binder.
                iBinder.asBinder().linkToDeath(new IBinder.DeathRecipient() {
                    @Override
                    public void binderDied() {
                        resetBinder();
                    }
                }, 0);
            } catch (DeadObjectException e) {
                IPCLog.log("get iBinder is DeadObjectException");
                // The remote side is already dead, so the caller gets null and the next call
                // retries; other RemoteExceptions keep the value.
                iBinder = null;
            } catch (RemoteException e) {
                IPCLog.log("get iBinder is " + e.getMessage());
                e.printStackTrace();
            }
        } else {
            IPCLog.log("get iBinder is null");
        }
        return iBinder;
    }

    synchronized void resetBinder() {
        iBinder = null;
    }
}
