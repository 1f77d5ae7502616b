/*
 * start opens the dialog for one business and permission id. onCreate takes the pending callback
 * from PrivacyPolicyPermission, looks up the permission, and shows a dialog whose text comes from
 * the policy's description or the permission's own. The answered flag makes this activity send at
 * most one result. If it closes with no answer, onDestroy sends -17.
 */
package com.meituan.android.privacy.impl.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.dianping.horaitv.R;
import com.meituan.android.privacy.interfaces.IPermissionCallback;
import com.meituan.android.privacy.interfaces.PermissionGuard;
import com.meituan.android.privacy.interfaces.config.PrivacyPolicy;
import com.meituan.android.privacy.interfaces.config.PrivacyPolicyManager;
import com.meituan.android.privacy.interfaces.def.permission.AbstractPermission;
import com.meituan.android.privacy.interfaces.def.permission.ui.PermissionResultFrg;

/**
 * The in-app permission dialog ("app"): asks the user whether the business may use the
 * permission before the system is asked. Allow is remembered for the business and goes on to the
 * system request; Deny (or Back) is remembered too and answers -3.
 */
public class PermissionGuardDialogActivity extends Activity {

    private static final String EXTRA_TYPE = "dialog_type";
    private static final String EXTRA_BUSINESS = "business_id";
    private static final String EXTRA_PERMISSION = "permission_id";

    private String businessId;
    private String permissionId;
    private IPermissionCallback callback;
    private boolean answered;

    public static void start(Activity activity, String dialogType, String businessId, String permissionId) {
        Intent intent = new Intent(activity, PermissionGuardDialogActivity.class);
        intent.putExtra(EXTRA_TYPE, dialogType);
        intent.putExtra(EXTRA_BUSINESS, businessId);
        intent.putExtra(EXTRA_PERMISSION, permissionId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        businessId = getIntent().getStringExtra(EXTRA_BUSINESS);
        permissionId = getIntent().getStringExtra(EXTRA_PERMISSION);
        // The callback is taken from the shared PrivacyPolicyPermission, not the intent, so it is
        // whatever is pending there when this activity is created.
        callback = PrivacyPolicyPermission.getInstance().getPermissionCallback();
        final AbstractPermission permission = PermissionGuard.Instance.guard.getPermission(permissionId);
        // Without a callback or a known permission there is no dialog: -8 is sent (when a callback
        // exists) and the activity finishes.
        if (callback == null || permission == null) {
            answer(-8);
            return;
        }
        PrivacyPolicy policy = PrivacyPolicyManager.getPolicy(businessId, permissionId, null);
        // An empty or null policy description falls back to the permission's own text.
        String desc = TextUtils.isEmpty(policy.permissionDesc) ? permission.getDesc() : policy.permissionDesc;
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.privacy_dialog_message, desc))
                .setPositiveButton(R.string.privacy_dialog_allow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        allow(permission);
                    }
                })
                .setNegativeButton(R.string.privacy_dialog_deny, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deny(permission);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        deny(permission);
                    }
                })
                .show();
    }

    private void allow(AbstractPermission permission) {
        AppDialogStorage.getInstance(this).getBusinessStorage(businessId)
                .savePermissionState(permission.getAppDialogPermissionId(), AppDialogStorage.STATE_ACCEPT);
        // Answers 2 without a system request when the permission needs no Android permissions, is
        // already granted, or the device predates runtime permissions (API 23).
        if (permission.getAndroidPermissions() == null || permission.isSysGranted(false)
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            answer(2);
            return;
        }
        // The system dialog runs over this activity; PrivacyPolicyPermission.dialogCallback
        // finishes it with the result.
        answered = true;
        // answered is set just before this, so that neither answer nor onDestroy sends a second
        // result on top of the system one.
        PermissionResultFrg.start(this, businessId, permissionId, callback, PrivacyPolicyPermission.getInstance());
    }

    private void deny(AbstractPermission permission) {
        AppDialogStorage.getInstance(this).getBusinessStorage(businessId)
                .savePermissionState(permission.getAppDialogPermissionId(), AppDialogStorage.STATE_DENIED);
        answer(-3);
    }

    private void answer(int code) {
        // Guards against a second result, as from a click followed by a cancel; finish still runs
        // every time.
        if (!answered) {
            answered = true;
            if (callback != null) {
                PrivacyPolicyPermission.getInstance().callCallback(businessId, permissionId, callback, code, 1);
            }
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // Covers the activity going away before any button was pressed, so the caller still hears
        // back.
        if (!answered && callback != null) {
            answered = true;
            PrivacyPolicyPermission.getInstance().callCallback(businessId, permissionId, callback, -17, 1);
        }
        super.onDestroy();
    }
}
