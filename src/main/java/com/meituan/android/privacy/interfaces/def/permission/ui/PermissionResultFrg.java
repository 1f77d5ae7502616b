/*
 * Runs one system permission request for one guarded id inside a host activity. start adds a new
 * instance under a fixed tag, replacing any earlier one. onCreate looks up the permission in
 * PermissionGuard and asks the system for its Android permissions through IPermissionRequest.
 * onRequestPermissionsResult turns the answer into a result code. callBackResult reports that code
 * through dialogCallback and removes the fragment. If the fragment is destroyed before a result is
 * reported, onDestroy reports -17, so the caller always hears back once.
 */
package com.meituan.android.privacy.interfaces.def.permission.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;

import com.meituan.android.privacy.interfaces.IPermissionCallback;
import com.meituan.android.privacy.interfaces.PermissionGuard;
import com.meituan.android.privacy.interfaces.def.permission.AbstractPermission;
import com.meituan.android.privacy.interfaces.def.permission.IPermissionRequest;
import com.meituan.android.privacy.interfaces.def.permission.PermissionUtils;

/**
 * A window-less fragment added to any activity to ask the system for one guarded permission and
 * hand the result back through IPermissionRequest.dialogCallback (the platform-fragment twin of
 * PermissionResultSupportFrg).
 */
@RequiresApi(api = Build.VERSION_CODES.M)
public class PermissionResultFrg extends Fragment {

    /**
     * A single tag, so each activity holds at most one of these fragments. start removes the old
     * one in the same transaction.
     */
    private static final String permissionGuardTag = "permissionFraTag";
    /**
     * Set directly by start rather than through arguments. A fragment the system recreates has
     * null here, and every callback then returns early.
     */
    private IPermissionCallback mCallback;
    private IPermissionRequest iPermission;
    private String permissionId;
    private String businessId;
    private PermissionGuard permissionGuard;
    /**
     * Set by callBackResult, so onDestroy reports only when no result was reported before.
     */
    private boolean normalEnd = false;

    public static void start(Activity activity, String businessId, String permissionId, IPermissionCallback callback,
                             IPermissionRequest iPermission) {
        PermissionResultFrg frg = new PermissionResultFrg();
        Bundle bundle = new Bundle();
        bundle.putString("permission_id", permissionId);
        bundle.putString("business_id", businessId);
        frg.setArguments(bundle);
        frg.mCallback = callback;
        frg.iPermission = iPermission;
        FragmentManager fragmentManager = activity.getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The old fragment is removed and the new one added in one transaction. The old one's
        // onDestroy then reports -17 to its own caller if it had not finished.
        Fragment old = fragmentManager.findFragmentByTag(permissionGuardTag);
        if (old != null) {
            transaction.remove(old);
        }
        transaction.add(frg, permissionGuardTag);
        // Allows the commit even after the activity has saved its state, where a plain commit
        // would throw.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated fragment has no caller to report to, so it does nothing.
        if (mCallback == null || iPermission == null) {
            return;
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            permissionId = bundle.getString("permission_id");
            businessId = bundle.getString("business_id");
        }
        permissionGuard = PermissionGuard.Instance.guard;
        AbstractPermission permission = permissionGuard.getPermission(permissionId);
        // An unregistered id reports -8. A registered id whose permission lists no Android
        // permissions reports 2 without asking the system.
        if (permission == null || permission.getAndroidPermissions() == null) {
            callBackResult(permission == null ? -8 : 2);
            return;
        }
        // The system's answer arrives in onRequestPermissionsResult. Request code 1001 is passed
        // through unchanged.
        iPermission.requestPermission(this, permission.getAndroidPermissions(), 1001);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mCallback == null || iPermission == null) {
            return;
        }
        // When the host activity is gone or finishing, this reports -17 and skips the result
        // check.
        if (getActivity() == null || getActivity().isFinishing()) {
            callBackResult(-17);
            return;
        }
        // The request sees the raw results before checkResults decides.
        iPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        // When checkResults succeeds, grant listeners for the id hear 2 first, then the caller
        // gets 2. Otherwise the caller gets -10 and no listener is told.
        if (PermissionUtils.checkResults(getActivity(), permissions, grantResults, permissionGuard)) {
            permissionGuard.dispatchGrant(permissionId, 2);
            callBackResult(2);
        } else {
            callBackResult(-10);
        }
    }

    private void callBackResult(int result) {
        // Set before the removal below, because that removal runs onDestroy, which would otherwise
        // report a second result.
        normalEnd = true;
        // getActivity() may be null here. The request receives the activity as it is.
        iPermission.dialogCallback(getActivity(), businessId, permissionId, mCallback, result, 1);
        Activity activity = getActivity();
        if (activity != null) {
            // Without an activity, the fragment cannot be removed, and it stays until its host
            // goes away.
            activity.getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    @Override
    public void onDestroy() {
        // This covers destruction with no result reported, for example when a later start replaces
        // this fragment or the host activity closes mid-request.
        if (!normalEnd && mCallback != null && iPermission != null) {
            iPermission.dialogCallback(getActivity(), businessId, permissionId, mCallback, -17, 1);
        }
        super.onDestroy();
    }
}
