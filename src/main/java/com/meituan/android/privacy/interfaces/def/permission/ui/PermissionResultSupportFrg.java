/*
 * A headless support fragment that runs one Android runtime-permission request and reports a
 * numeric result code. start() puts the permission id in the arguments, hands the callback and
 * request helper straight to the new instance's fields, and swaps out any fragment already under
 * the shared tag. onCreate looks the permission up in the PermissionGuard singleton and asks the
 * request helper to prompt. The system result, or a failure such as a missing permission or a
 * vanished activity, goes through callBackResult, which reports the code and then removes the
 * fragment. onDestroy reports -17 if no result was delivered while both fields are still set.
 */
package com.meituan.android.privacy.interfaces.def.permission.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.meituan.android.privacy.interfaces.IPermissionCallback;
import com.meituan.android.privacy.interfaces.PermissionGuard;
import com.meituan.android.privacy.interfaces.def.permission.AbstractPermission;
import com.meituan.android.privacy.interfaces.def.permission.IPermissionRequest;
import com.meituan.android.privacy.interfaces.def.permission.PermissionUtils;

public class PermissionResultSupportFrg extends Fragment {

    /**
     * Shared by start and removeFragment; start removes any fragment already under this tag before
     * adding the new one.
     */
    private static final String permissionV4GuardTag = "permissionV4FraTag";

    private IPermissionCallback mCallback;

    private IPermissionRequest iPermission;

    private String permissionId;

    private String businessId;

    private AbstractPermission permission;

    private PermissionGuard permissionGuard;

    private Handler delyHandler;

    private boolean normalEnd = false;

    /**
     * Starts at 1 and is set to 0 only in delyHandler's handleMessage; it is the last argument of
     * every dialogCallback.
     */
    private int shown = 1;

    public static void start(FragmentActivity activity, String permissionId, IPermissionCallback callback, IPermissionRequest iPermission) {
        PermissionResultSupportFrg frg = new PermissionResultSupportFrg();
        Bundle bundle = new Bundle();
        bundle.putString("permission_id", permissionId);
        frg.setArguments(bundle);
        // These are set as plain fields, not arguments, so a framework-recreated instance has them
        // null; isReCreate relies on that to make onCreate and onRequestPermissionsResult do
        // nothing.
        frg.mCallback = callback;
        frg.iPermission = iPermission;
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        Fragment fra = fragmentManager.findFragmentByTag(permissionV4GuardTag);
        if (fra != null) {
            transaction.remove(fra);
        }
        transaction.add(frg, permissionV4GuardTag);
        // commitAllowingStateLoss lets start run even after the activity has saved its state, at
        // the cost of the transaction not being restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isReCreate()) {
            return;
        }
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            permissionId = bundle.getString("permission_id");
            // start stores only "permission_id", so for fragments made by start businessId stays
            // null.
            businessId = bundle.getString("business_id");
        }
        permissionGuard = PermissionGuard.Instance.guard;
        permission = permissionGuard.getPermission(permissionId);
        sysPermissionGuard();
    }

    /**
     * True when either field is null, as happens after the framework re-creates the fragment
     * through its no-arg constructor.
     */
    private boolean isReCreate() {
        return mCallback == null || iPermission == null;
    }

    @SuppressLint("HandlerLeak")
    private void sysPermissionGuard() {
        if (permission == null) {
            // -8 means the guard knows no permission for this id; no prompt is shown.
            callBackResult(-8);
            return;
        }
        //延迟检测自定义框
        delyHandler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                shown = 0;
            }
        };
        // The system answer to request code 1001 comes back through onRequestPermissionsResult.
        iPermission.requestPermission(this, permission.getAndroidPermissions(), 1001);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (isReCreate()) {
            return;
        }


        // If the activity is gone or closing, -17 is reported instead of evaluating the grant
        // results.
        if (getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing()) {
            callBackResult(-17);
            return;
        }
        if (delyHandler != null) {
            // Clearing pending messages keeps shown from changing after the result has arrived.
            delyHandler.removeCallbacksAndMessages(null);
        }
        iPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);

        // When checkResults accepts the results, the grant is dispatched to the guard with 2 and 2
        // is reported; otherwise -10 is reported.
        if (PermissionUtils.checkResults(getActivity(), permissions, grantResults, permissionGuard)) {
            permissionGuard.dispatchGrant(permissionId, 2);
            callBackResult(2);
        } else {
            callBackResult(-10);
        }
    }

    private void callBackResult(int result) {
        // Set before reporting so that onDestroy does not send a second, fallback result.
        normalEnd = true;
        iPermission.dialogCallback(getActivity(), businessId, permissionId, mCallback, result, shown);
        removeFragment();
    }

    private void removeFragment() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            Fragment fragment = fragmentManager.findFragmentByTag(permissionV4GuardTag);
            if (fragment != null) {
                fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void onDestroy() {
        // 未正常结束时兜底回调，避免调用方一直拿不到结果
        if (!normalEnd && mCallback != null && iPermission != null) {
            // Fallback -17 for a fragment destroyed before any result, so the caller still
            // receives an answer.
            iPermission.dialogCallback(getActivity(), businessId, permissionId, mCallback,
                    -17, shown);
        }
        if (delyHandler != null) {
            delyHandler.removeCallbacksAndMessages(null);
            delyHandler = null;
        }
        super.onDestroy();
    }

}
