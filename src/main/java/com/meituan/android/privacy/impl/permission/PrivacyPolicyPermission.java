/*
 * Decides whether a business token may use a permission, and runs the request flow behind that
 * answer. checkPermissionSync does the core work: it reads config storage, the policy, the
 * business's registered permissions, the app-dialog state and the system grant, and returns a
 * numeric code where a positive value means granted. The async check and the request entry points
 * run it on a background executor and deliver the result through callCallback, which also caches
 * results of 2 for later checks. Requests that need a dialog go through dialogShowManager: a
 * static callback slot allows one dialog at a time, and other requests wait in a per-activity
 * queue that startRequestTask drains. init must run first, or checks that get past privacy mode
 * fail with -11.
 */
package com.meituan.android.privacy.impl.permission;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.meituan.android.privacy.impl.LogUtil;
import com.meituan.android.privacy.impl.config.ConfigStorage;
import com.meituan.android.privacy.impl.config.Item;
import com.meituan.android.privacy.interfaces.IPermissionCallback;
import com.meituan.android.privacy.interfaces.IPermissionGuard;
import com.meituan.android.privacy.interfaces.IPermissionMainCallback;
import com.meituan.android.privacy.interfaces.PermissionGuard;
import com.meituan.android.privacy.interfaces.PrivacyModeChangedListener;
import com.meituan.android.privacy.interfaces.config.PrivacyPolicy;
import com.meituan.android.privacy.interfaces.config.PrivacyPolicyManager;
import com.meituan.android.privacy.interfaces.def.permission.AbstractPermission;
import com.meituan.android.privacy.interfaces.def.permission.IPermissionRequest;
import com.meituan.android.privacy.interfaces.def.permission.NormalPermissionWithAPI;
import com.meituan.android.privacy.interfaces.def.permission.Sys;
import com.meituan.android.privacy.interfaces.def.permission.ui.PermissionResultFrg;
import com.meituan.android.privacy.interfaces.monitor.PermissionMonitorRecord;
import com.sankuai.android.jarvis.Jarvis;
import com.sankuai.common.utils.permissionner.Permissionner;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 基于隐私策略配置的权限检查与申请实现.
 */
public class PrivacyPolicyPermission implements IPermissionGuard, IPermissionRequest {

    /**
     * Lazily created single instance; volatile so the double-checked locking in getInstance
     * publishes a fully built object.
     */
    private static volatile PrivacyPolicyPermission instance;

    /**
     * 同步对象, 只允许一个权限弹窗实例
     */
    private static volatile IPermissionCallback permissionCallback;

    /**
     * 环境、配置、相关资源关联
     */
    private PermissionGuard guard;

    /**
     * System permission helper taken from the guard in init; it stays null until init runs, and
     * requestPermission(Activity, String[], int) relies on it.
     */
    private Sys sys;

    /**
     * 存放 activity 所对应的 requestPermission 信息
     */
    private Map<Activity, List<RequestPermissionInfo>> requestPermissionInfos = Collections.synchronizedMap
            (new WeakHashMap<Activity, List<RequestPermissionInfo>>());

    /**
     * Chooses what filterBid substitutes for an empty token: "default-default" when true, "Empty"
     * when false.
     */
    private boolean mEmptyStrPass = true;

    /**
     * Set only by init; until then checkPermissionSync answers -11 once storage exists and privacy
     * mode is off.
     */
    private boolean mInitialized = false;

    /**
     * Private, so instances come only from getInstance; the guard is the shared one from
     * PermissionGuard.Instance.
     */
    private PrivacyPolicyPermission() {
        guard = PermissionGuard.Instance.guard;
    }


    /**
     * 【初始化】: 记录已初始化, 并完成基础环境的构建.
     */
    public void init(Context context) {
        // The flag is set first, then the guard receives the context and the Sys helper is cached
        // from it.
        mInitialized = true;
        guard.getContext(context);
        sys = guard.getSys();
    }

    /**
     * The unsynchronized null test is the fast path; the second test inside the lock stops two
     * threads from each building an instance.
     */
    public static PrivacyPolicyPermission getInstance() {
        if (instance == null) {
            synchronized (PrivacyPolicyPermission.class) {
                if (instance == null) {
                    instance = new PrivacyPolicyPermission();
                }
            }
        }
        return instance;
    }

    /**
     * 检查权限
     */
    @Override
    public int checkPermission(@Nullable Context context, String permissionId, String token) {
        // Calls made with an InternalContext get notLog set on the record; the record still
        // reaches LogUtil in the finally block, which runs even if the check throws.
        boolean needLog = !(context instanceof InternalContext);
        PermissionMonitorRecord record = new PermissionMonitorRecord();
        record.permissionId = permissionId;
        record.token = token;
        record.type = "check";
        record.notLog = !needLog;
        guard.getContext(context);
        // Empty tokens are replaced before the check, so the cache key and the config lookup both
        // use the substituted business id.
        token = filterBid(token);
        try {
            // syncOnly is false here, so a synchronous check never fetches remote config and
            // reports a missing business item as -12 rather than -2.
            int code = checkPermissionSync(context, permissionId, token, false, record);
            record.code = code;
            return code;
        } finally {
            LogUtil.log(record);
        }
    }


    /**
     * Runs the checks in a fixed order and returns at the first one that decides: no storage or
     * not initialised gives -11, privacy mode -19, unknown permission id -8, cached grant 1,
     * disabled policy -1, API unsupported on this OS -16, followed by the registration, app-dialog
     * and system-grant checks. A result of 2 means registered and 3 means unregistered but
     * allowed. With syncOnly true, a failed registration check fetches config once and tries
     * again.
     */
    private int checkPermissionSync(@Nullable Context context, String permissionId, @NonNull String token,
                                    boolean syncOnly, PermissionMonitorRecord record) {
        //整理 context
        context = guard.getContext(context);
        ConfigStorage configStorage = storage(context);
        if (configStorage == null) {
            return -11;
        }
        if (configStorage.isPrivacyMode()) {
            return -19;
        }
        if (!mInitialized) {
            return -11;
        }
        // 从参数合法性开始检查
        String registeredName;

        AbstractPermission permissionSpec = guard.getPermission(permissionId);
        if (permissionSpec == null) {
            return -8;
        }
        //判断有没有获得过全局权限
        if (guard.buHasPermissions.contains(token + "-" + permissionId)) {
            return 1;
        }
        registeredName = permissionSpec.getRegisteredName();

        //判断是否启用该权限
        Item item = configStorage.getBidItem(token, true);
        PrivacyPolicy policy = configStorage.getPolicy(item, registeredName, null);
        if (!policy.isEnable()) {
            return -1;
        }

        //当前系统不支持该权限对应的 API
        if (permissionSpec instanceof NormalPermissionWithAPI
                && !((NormalPermissionWithAPI) permissionSpec).isCurrentOsSupported()) {
            return -16;
        }

        // The reserved token "__checkOnly" skips the registration and app-dialog checks and
        // reports only the system grant: -13 if granted, -14 if not.
        if ("__checkOnly".equals(token)) {
            return permissionSpec.isSysGranted(policy.isMnCheckHijack()) ? -13 : -14;
        }


        // 检查业务是否注册了该权限, 未通过时可同步拉取配置后重新检查一遍
        int errorCode = checkRegisteredResult(item, permissionSpec, token, false, record);

        // Non-positive registration results are final failures; a positive 2 or 3 continues to the
        // dialog and system checks.
        if (errorCode <= 0) {
            if (syncOnly) {
                //同步拉取配置
                configStorage.fetchSync();
                // The refetched item replaces the local one, and passing true turns a missing item
                // into -2 instead of -12, so callers can tell which pass failed.
                errorCode = checkRegisteredResult(configStorage.getBidItem(token, true)
                        , permissionSpec, token, true, record);
            }

            //第一次检查是本地配置, 第二次检查是重新拉取配置后
            if (errorCode <= 0) {
                return errorCode;
            }
        }

        //在注册该策略后，可能用户没有同意 app 弹窗，此时 不应该进行后面的操作
        if (errorCode != 3 && policy.isEnableShowAppAlert()) {
            // Reached only for registered results, since 3 skips this block. When the app-level
            // dialog is enabled and has not been accepted for this permission, the result is -6 if
            // the dialog may still be shown and -3 if not.
            AppDialogStorage.BusinessStorage appStorage = AppDialogStorage.getInstance(context).getBusinessStorage(token);
            if (!appStorage.isAcceptInApp(permissionSpec)) {
                //需要弹 app 弹窗时返回 -6, 否则返回 -3
                if (appStorage.shouldShowPermissionDialog(policy, permissionSpec)) {
                    return -6;
                } else {
                    return -3;
                }
            }
        }

        //运行时权限才检查
        if (permissionSpec.getAndroidPermissions() == null) {
            // A permission with no Android runtime permissions has nothing for the system to
            // grant, so the registration result (2 or 3) is final.
            return errorCode;
        }

        if (permissionSpec.isSysGranted(policy.isMnCheckHijack())) {
            return errorCode;
        }

        //未注册且系统未授权, 检查不通过
        if (errorCode == 3) {
            // An unregistered but allowed caller is not taken to a system prompt, so a missing
            // system grant is reported as -3.
            return -3;
        }
        // -7 when the system reports that a rationale should be shown, -4 otherwise;
        // requestPermissionSync treats both codes as cases for the system dialog.
        return permissionSpec.sysShouldShowRequestPermissionRationale()
                ? -7 : -4;
    }

    /**
     * With no item, returns -2 or -12 (syncOnly true or false) when the permission rejects
     * unregistered callers, and 3 otherwise. With an item, returns 2 if it lists the registered
     * name or the super-permission name, -18 if a name is set but not listed, and -1 if both names
     * are empty. validToken is false when there is no item and true once a name is checked.
     */
    private int checkRegisteredResult(@Nullable Item item, AbstractPermission permissionSpec, String token,
                                      boolean syncOnly, PermissionMonitorRecord record) {
        int registeredResult;
        if (item == null) {
            if (permissionSpec.isRejectWhenNotRegister()) {
                registeredResult = syncOnly ? -2 : -12;
            } else {
                registeredResult = 3;
            }
            record.validToken = false;
        } else {
            String[] names = {permissionSpec.getRegisteredName(), permissionSpec.getRegisteredSuperPermissionName()};
            registeredResult = -1;
            // Names are tried in order and the loop stops at the first match, so a -18 from the
            // registered name is overwritten when the super name is listed; e.g. registered name
            // missing and super name listed gives 2.
            for (String name : names) {
                if (!TextUtils.isEmpty(name)) {
                    if (item.hasPermission(name)) {
                        registeredResult = 2;
                    } else {
                        registeredResult = -18;
                    }
                    record.validToken = true;
                    if (registeredResult > 0) {
                        break;
                    }
                }
            }
        }
        return registeredResult;
    }

    /**
     * 异步检查权限, 结果通过回调返回
     */
    @Override
    public void checkPermissionAsync(@Nullable final Context context, final String permissionId, String token, @NonNull final IPermissionCallback callback) {
        final PermissionMonitorRecord record = new PermissionMonitorRecord();
        record.permissionId = permissionId;
        record.token = token;
        record.type = "checkAsync";
        guard.getContext(context);
        final String businessId = filterBid(token);
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Runs on a background executor with syncOnly true, so this path may block on a
                // config fetch. The callback is wrapped so that callCallback can reach the monitor
                // record.
                int errorCode = checkPermissionSync(context, permissionId, businessId, true, record);
                // A showError of -1 leaves the record's sysAlert untouched.
                callCallback(businessId, permissionId, wrapperCallback(callback, record), errorCode, -1);
            }
        };
        Jarvis.obtainExecutor().execute(task);
    }

    /**
     * The wrapper type follows whether the caller asked for main-thread delivery; both wrappers
     * carry the record.
     */
    private IPermissionCallback wrapperCallback(IPermissionCallback callback, PermissionMonitorRecord record) {
        if (callback instanceof IPermissionMainCallback) {
            return new WrapperMainCallback(callback, record);
        } else {
            return new WrapperCallback(callback, record);
        }
    }

    /**
     * Turns a check result into an action. Failures that call for the system prompt (-7, -4) open
     * the system dialog, -6 opens the app dialog, and every other code goes straight to the
     * callback. Policies marked auto-trigger get -15 instead of any dialog.
     */
    private void requestPermissionSync(@NonNull final WeakReference<Activity> activityRef, final String permissionId
            , final String businessId, IPermissionCallback outerCallback) {
        final PermissionMonitorRecord record = new PermissionMonitorRecord();
        record.type = "request";
        record.permissionId = permissionId;
        record.token = businessId;
        IPermissionCallback callback = wrapperCallback(outerCallback, record);
        PrivacyPolicy policy = PrivacyPolicyManager.getPolicy(businessId, permissionId, null);
        AbstractPermission permission = guard.getPermission(permissionId);
        // The activity is held weakly and the check can block on a config fetch, so get() is read
        // again after the check.
        int errorCode = checkPermissionSync(activityRef.get(), permissionId, businessId, true, record);
        Activity activity = activityRef.get();
        switch (errorCode) {
            case -7:
            case -4:
                if (policy.isAutoTrigger()) {
                    callCallback(businessId, permissionId, callback, -15, -1);
                } else {
                    if (activity != null) {
                        AppDialogStorage.BusinessStorage businessStorage = AppDialogStorage.getInstance(activity).getBusinessStorage(businessId);
                        if (businessStorage.shouldShowPermissionDialog(policy, permission)) {
                            businessStorage.savePermissionState(permission.getAppDialogPermissionId(), null);
                            dialogShowManager(activity, permissionId, businessId, callback, "sys");
                        } else {
                            // The system dialog may no longer be shown for this business, so the
                            // request reports -3.
                            callCallback(businessId, permissionId, callback, -3, -1);
                        }
                    }
                }
                break;
            case -6:
                if (policy.isAutoTrigger()) {
                    callCallback(businessId, permissionId, callback, -15, -1);
                } else {
                    if (activity != null) {
                        dialogShowManager(activity, permissionId, businessId, callback, "app");
                    }
                }
                break;
            default:
                callCallback(businessId, permissionId, callback, errorCode, -1);
        }
    }

    @Override
    public void requestPermission(@NonNull Activity context, String permissionId, String token, IPermissionCallback outerCall) {
        guard.getContext(context);
        final String businessId = filterBid(token);
        // Held weakly so that a queued task does not keep a finished activity alive.
        final WeakReference<Activity> activityRef = new WeakReference<Activity>(context);
        Runnable task = new Runnable() {
            @Override
            public void run() {
                requestPermissionSync(activityRef, permissionId, businessId, outerCall);
            }
        };
        Jarvis.obtainExecutor().execute(task);
    }

    @Override
    public void registerPermissionGrantListener(@NonNull String permissionId, @NonNull IPermissionCallback callback) {
        guard.registerGrantListener(permissionId, callback);
    }

    @Override
    public void unregisterPermissionGrantListener(@NonNull String permissionId, @NonNull IPermissionCallback callback) {
        guard.unRegisterGrantListener(permissionId, callback);
    }

    /**
     * Returns null only when the guard cannot resolve a context; callers then give -11 in checks,
     * false from queries, or do nothing.
     */
    @Nullable
    private ConfigStorage storage(@NonNull Context context) {
        context = guard.getContext(context);
        if (context == null) {
            return null;
        }
        return ConfigStorage.getInstance(context);
    }

    @Override
    public void setPrivacyMode(@NonNull Context context, boolean in) {
        ConfigStorage configStorage = storage(context);
        if (configStorage != null) {
            configStorage.setPrivacyMode(in);
        }
    }

    @Override
    public boolean isPrivacyMode(@NonNull Context context) {
        ConfigStorage configStorage = storage(context);
        if (configStorage != null) {
            return configStorage.isPrivacyMode();
        }
        return false;
    }

    @Override
    public boolean registerPrivacyModeListener(@NonNull Context context, @NonNull PrivacyModeChangedListener listener) {
        ConfigStorage configStorage = storage(context);
        if (configStorage != null) {
            return configStorage.registerPrivacyModeListener(listener);
        }
        return false;
    }

    @Override
    public void unregisterPrivacyModeListener(@NonNull Context context, @NonNull PrivacyModeChangedListener listener) {
        ConfigStorage configStorage = storage(context);
        if (configStorage != null) {
            configStorage.unregisterPrivacyModeListener(listener);
        }
    }

    /**
     * Final delivery point for results. It frees the single-dialog slot when this callback holds
     * it, so a queued request can start. It caches a 2 so later checks return 1 at once, and when
     * showError is 0 or more it records what the system dialog did.
     */
    public void callCallback(String token, String permissionId, @NonNull final IPermissionCallback callback, int errorCode, int showError) {
        // Identity comparison: the slot holds the wrapped callback passed to dialogShowManager, so
        // only that same instance frees it.
        if (callback == PrivacyPolicyPermission.this.getPermissionCallback()) {
            PrivacyPolicyPermission.this.setPermissionCallback(null);
        }
        if (errorCode == 2) {
            guard.buHasPermissions.add(token + "-" + permissionId);
        }
        if (showError >= 0 && callback instanceof WrapperCallback) {
            PermissionMonitorRecord record = ((WrapperCallback) callback).record;
            if (record != null) {
                // E.g. showError 0 gives "NotShown"; showError 1 with code 2 gives "Granted", and
                // with -4 gives "Denied".
                record.sysAlert = showError == 0 ? "NotShown" : (errorCode > 0 ? "Granted" : "Denied");
            }
        }
        // Main-thread callbacks run inline when already on the main thread and are posted to the
        // main handler otherwise; all other callbacks run on the calling thread.
        if (callback instanceof IPermissionMainCallback) {
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                callback.onResult(permissionId, errorCode);
            } else {
                guard.mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(permissionId, errorCode);
                    }
                });
            }
        } else {
            callback.onResult(permissionId, errorCode);
        }
    }

    /**
     * Used by the dialogs to report back: appCallCount becomes showError, and the host activity is
     * closed when it is the guard's own dialog activity.
     */
    @Override
    public void dialogCallback(@Nullable Activity activity, String businessId, String permissionId,
                               @NonNull IPermissionCallback callback, int code, int appCallCount) {
        callCallback(businessId, permissionId, callback, code, appCallCount);
        if (activity instanceof PermissionGuardDialogActivity) {
            activity.finish();
        }
    }

    /**
     * The static slot is shared by every caller; a non-null value means a dialog is in progress,
     * and new requests are queued.
     */
    public void setPermissionCallback(IPermissionCallback callback) {
        PrivacyPolicyPermission.permissionCallback = callback;
    }

    public IPermissionCallback getPermissionCallback() {
        return PrivacyPolicyPermission.permissionCallback;
    }

    //用同步包裹起来
    public synchronized void dialogShowManager(@NonNull final Activity context, String permissionId, String buId
            , IPermissionCallback callback, String dialogType) {
        // A dialog opens only when the activity is on top and no other dialog holds the slot;
        // otherwise the request joins that activity's queue for startRequestTask. The slot is
        // claimed before posting to the main thread, so a request that arrives meanwhile is
        // queued.
        if (guard.topActivityIsCurrent(context) && getPermissionCallback() == null) {
            PrivacyPolicyPermission.this.setPermissionCallback(callback);
            if (TextUtils.equals(dialogType, "app")) {
                if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                    PermissionGuardDialogActivity.start(context, dialogType, buId, permissionId);
                } else {
                    guard.mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            PermissionGuardDialogActivity.start(context, dialogType, buId, permissionId);
                        }
                    });
                }
            } else {
                // Below Android 6.0 runtime permissions are granted at install, so the request
                // reports 2 with showError 0 ("NotShown") and shows no dialog.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                        PermissionResultFrg.start(context, buId, permissionId, callback, PrivacyPolicyPermission.this);
                    } else {
                        guard.mMainHandler.post(new Runnable() {
                            @RequiresApi(api = Build.VERSION_CODES.M)
                            @Override
                            public void run() {
                                PermissionResultFrg.start(context, buId, permissionId, callback, PrivacyPolicyPermission.this);
                            }
                        });
                    }
                } else {
                    callCallback(buId, permissionId, callback, 2, 0);
                }
            }
        } else {
            // The outer map is a synchronized WeakHashMap keyed by activity, so queues of
            // collected activities drop out; each list is synchronized as well.
            List<RequestPermissionInfo> requestPermissionInfoList = requestPermissionInfos.get(context);
            if (requestPermissionInfoList != null) {
                requestPermissionInfoList.add(new RequestPermissionInfo(dialogType, buId, permissionId, callback));
            } else {
                List<RequestPermissionInfo> synLists = Collections.synchronizedList(new ArrayList<RequestPermissionInfo>());
                synLists.add(new RequestPermissionInfo(dialogType, buId, permissionId, callback));
                requestPermissionInfos.put(context, synLists);
            }
        }
    }

    /**
     * Starts the oldest queued request for the activity when no dialog holds the slot, and removes
     * the activity's entry once its queue is empty. It starts the UI directly, without posting to
     * the main handler.
     */
    synchronized void startRequestTask(Activity activity) {
        List<RequestPermissionInfo> requestPermissionInfoList = requestPermissionInfos.get(activity);
        if (getPermissionCallback() == null && requestPermissionInfoList != null && requestPermissionInfoList.size() > 0) {
            RequestPermissionInfo permissionInfo = requestPermissionInfoList.get(0);
            requestPermissionInfoList.remove(permissionInfo);
            if (requestPermissionInfoList.size() == 0) {
                requestPermissionInfos.remove(activity);
            }
            PrivacyPolicyPermission.this.setPermissionCallback(permissionInfo.callback);
            if (TextUtils.equals(permissionInfo.dialogType, "app")) {
                PermissionGuardDialogActivity.start(activity, permissionInfo.dialogType, permissionInfo.businessId, permissionInfo.permissionId);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PermissionResultFrg.start(activity, permissionInfo.businessId, permissionInfo.permissionId, permissionInfo.callback, PrivacyPolicyPermission.this);
                } else {
                    // Same pre-6.0 shortcut as dialogShowManager: grant 2, dialog not shown.
                    callCallback(permissionInfo.businessId, permissionInfo.permissionId, permissionInfo.callback, 2, 0);
                }
            }
        }
    }

    /**
     * Drops every queued request for the activity without calling their callbacks.
     */
    void removeRequestTask(Activity activity) {
        if (requestPermissionInfos.size() > 0 && requestPermissionInfos.containsKey(activity)) {
            requestPermissionInfos.remove(activity);
        }
    }

    /**
     * The fragment overloads delegate to the Permissionner helper; the Activity overload goes
     * through the Sys helper cached by init.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void requestPermission(Fragment frg, String[] permissions, int requestCode) {
        Permissionner.requestPermissions(frg, permissions, requestCode);
    }

    @Override
    public void requestPermission(android.support.v4.app.Fragment frg, String[] permissions, int requestCode) {
        Permissionner.requestPermissions(frg, permissions, requestCode);
    }

    @Override
    public void requestPermission(Activity context, String[] permissions, int requestCode) {
        sys.requestPermissions(context, permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(Fragment frg, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Permissionner.onRequestPermissionsResult(frg, requestCode, permissions, grantResults);
    }

    @Override
    public void onRequestPermissionsResult(android.support.v4.app.Fragment frg, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Permissionner.onRequestPermissionsResult(frg, requestCode, permissions, grantResults);
    }

    /**
     * Maps a null or empty token to a substitute id so that keys and lookups never use an empty
     * token; any other token passes through unchanged.
     */
    @NonNull
    public String filterBid(@Nullable String bid) {
        if (TextUtils.isEmpty(bid)) {
            return mEmptyStrPass ? "default-default" : "Empty";
        }
        return bid;
    }

    public void setEmptyStrPass(boolean emptyStrPass) {
        this.mEmptyStrPass = emptyStrPass;
    }

    public boolean isEmptyStrPass() {
        return mEmptyStrPass;
    }


}
