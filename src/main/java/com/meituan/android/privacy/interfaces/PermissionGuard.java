/*
 * Holds one process-wide PermissionGuard, reached through Instance.guard, that permission objects,
 * request fragments and factories all read and write. Permissions are registered by id in the
 * constructor and looked up with getPermission. The application context is set once through
 * getContext, and getSys depends on that. Grant listeners are kept per permission id and are
 * called by dispatchGrant on the caller's thread. The top activity is held weakly, so a dialog is
 * only started from the activity still on top.
 */
package com.meituan.android.privacy.interfaces;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meituan.android.privacy.interfaces.def.permission.AbstractPermission;
import com.meituan.android.privacy.interfaces.def.permission.InstanceProvider;
import com.meituan.android.privacy.interfaces.def.permission.NonSystemPermission;
import com.meituan.android.privacy.interfaces.def.permission.NormalPermission;
import com.meituan.android.privacy.interfaces.def.permission.Sys;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The state every permission guard shares: the guarded permissions by id (each with the system
 * permissions behind it), the system permissions seen granted, the business grants made in this
 * run ("token-permissionId"), the activity on top, and the listeners told of a grant. An id that
 * isn't registered here has no permission object, and the guards refuse it.
 */
public class PermissionGuard {

    /**
     * Holder class: the guard is built the first time Instance.guard is read, and the JVM's class
     * initialisation keeps that to one instance across threads.
     */
    public static final class Instance {
        public static final PermissionGuard guard = new PermissionGuard();

        private Instance() {
        }
    }

    /**
     * Concurrent set, so guards on any thread can add and test system permission names without
     * locking.
     */
    public final Set<String> hasSysPermissions = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    /**
     * Entries take the "token-permissionId" form described above. They live only in memory, so a
     * new process starts with none.
     */
    public final Set<String> buHasPermissions = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    /**
     * Lets code on any thread post work, such as UI steps, to the main thread.
     */
    public final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * A plain HashMap that only the constructor fills. After construction it is only read, through
     * getPermission.
     */
    private final Map<String, AbstractPermission> mPermissions = new HashMap<>();
    /**
     * Maps a permission id to its listeners. Lists are created in registerGrantListener and never
     * removed, only emptied.
     */
    private final Map<String, List<IPermissionCallback>> mGrantListeners = new ConcurrentHashMap<>();
    /**
     * Builds the Sys instance on demand from the context and this guard.
     */
    private final InstanceProvider<Sys> mSys = new InstanceProvider<>(Sys.class);
    private volatile Context mContext;
    /**
     * A weak reference, so a finished activity is not kept alive by the guard.
     */
    private volatile WeakReference<Activity> mTopActivity = new WeakReference<>(null);
    private volatile PrivacyConfig mInitConfig;

    /**
     * Five ids are registered. Pasteboard is a NonSystemPermission with no Android permission
     * behind it; each of the other four lists the Android permissions it covers.
     */
    private PermissionGuard() {
        register(new NormalPermission(this, "Locate.once", "location",
                Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)));
        register(new NormalPermission(this, "Phone.bans", "phone state",
                Collections.singletonList(Manifest.permission.READ_PHONE_STATE)));
        register(new NormalPermission(this, "Microphone", "microphone",
                Collections.singletonList(Manifest.permission.RECORD_AUDIO)));
        register(new NonSystemPermission(this, "Pasteboard", "clipboard"));
        register(new NormalPermission(this, "Bluetooth", "Bluetooth",
                Collections.singletonList(Manifest.permission.BLUETOOTH)));
    }

    private void register(AbstractPermission permission) {
        // Keyed by the registered name. A second permission with the same name would replace the
        // first.
        mPermissions.put(permission.getRegisteredName(), permission);
    }

    /**
     * The application context, kept from the first context any caller hands in.
     */
    @Nullable
    public Context getContext(@Nullable Context context) {
        // The first non-null context wins and later ones are ignored. For example,
        // getContext(null) before any init returns null, and getContext(activity) then stores
        // activity.getApplicationContext().
        if (mContext == null && context != null) {
            Context app = context.getApplicationContext();
            mContext = app != null ? app : context;
        }
        return mContext;
    }

    public Sys getSys() {
        // Passes null, so this only has a context if an earlier call such as
        // PermissionGuardConfig.init supplied one.
        return mSys.get(getContext(null), this);
    }

    @Nullable
    public AbstractPermission getPermission(String permissionId) {
        return permissionId == null ? null : mPermissions.get(permissionId);
    }

    public void setInitConfig(PrivacyConfig config) {
        mInitConfig = config;
    }

    public void registerGrantListener(@NonNull String permissionId, @NonNull IPermissionCallback callback) {
        List<IPermissionCallback> listeners;
        // Get-or-create is done under a lock, so two threads registering for the same id share one
        // list instead of one list overwriting the other.
        synchronized (mGrantListeners) {
            listeners = mGrantListeners.get(permissionId);
            if (listeners == null) {
                listeners = new CopyOnWriteArrayList<>();
                mGrantListeners.put(permissionId, listeners);
            }
        }
        // Added outside the lock, because CopyOnWriteArrayList handles concurrent adds.
        // Registering the same callback twice adds it twice, and it is then called twice per
        // grant.
        listeners.add(callback);
    }

    public void unRegisterGrantListener(@NonNull String permissionId, @NonNull IPermissionCallback callback) {
        List<IPermissionCallback> listeners = mGrantListeners.get(permissionId);
        if (listeners != null) {
            listeners.remove(callback);
        }
    }

    /**
     * Tells the grant listeners of permissionId that the user granted it.
     */
    public void dispatchGrant(String permissionId, int code) {
        // A null id or an id with no listeners does nothing. Iteration runs over the copy-on-write
        // snapshot, so a listener that unregisters during dispatch does not break the loop.
        List<IPermissionCallback> listeners = permissionId == null ? null : mGrantListeners.get(permissionId);
        if (listeners != null) {
            for (IPermissionCallback listener : listeners) {
                listener.onResult(permissionId, code);
            }
        }
    }

    public void putTaskTopActivity(Activity activity) {
        mTopActivity = new WeakReference<>(activity);
    }

    public void removeTaskTopActivity(Activity activity) {
        // Clears only when the leaving activity is the stored one. A late call from an older
        // activity therefore keeps the newer top.
        if (mTopActivity.get() == activity) {
            mTopActivity = new WeakReference<>(null);
        }
    }

    /**
     * Whether activity is the one on top, so a dialog started from it is seen.
     */
    public boolean topActivityIsCurrent(Activity activity) {
        return activity != null && mTopActivity.get() == activity;
    }
}
