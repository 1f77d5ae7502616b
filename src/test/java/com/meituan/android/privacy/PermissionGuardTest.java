package com.meituan.android.privacy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.meituan.android.privacy.impl.LifeCycleMonitor;
import com.meituan.android.privacy.impl.permission.PermissionGuardDialogActivity;
import com.meituan.android.privacy.impl.permission.PermissionGuardManager;
import com.meituan.android.privacy.impl.permission.PrivacyPolicyPermission;
import com.meituan.android.privacy.interfaces.IPermissionCallback;
import com.meituan.android.privacy.interfaces.IPermissionGuard;
import com.meituan.android.privacy.interfaces.Privacy;
import com.meituan.android.privacy.interfaces.PrivacyConfig;
import com.meituan.android.privacy.proxy.MtClipboardManagerImpl2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The permission guard: a business gets a permission only when the remote config registers it
 * for that permission and the system has granted what lies behind it, and, where its policy asks
 * for the in-app dialog, the user has allowed it there; the guarded clipboard follows the same
 * decision.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionGuardTest {

    @Test
    public void guardDecidesByRegistrationSystemGrantAndPrivacyMode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getFilesDir(), "horn");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "privacy_config.json"))) {
            out.write(("{\"queue\":{\"permission\":{\"Phone.bans\":{},\"Pasteboard\":{}}},"
                    + "\"board\":{\"permission\":{\"Pasteboard\":{\"apiEnable\":false}}},"
                    + "\"cashier\":{\"permission\":{\"Phone.bans\":{\"enableShowAppAlert\":true}}}}").getBytes("UTF-8"));
        }
        PermissionGuardManager.init(app, new PrivacyConfig());
        IPermissionGuard guard = Privacy.createPermissionGuard();

        assertEquals(-4, guard.checkPermission(app, "Phone.bans", "queue"));     // system not granted
        assertEquals(-12, guard.checkPermission(app, "Phone.bans", "stranger")); // token not registered
        assertEquals(-18, guard.checkPermission(app, "Phone.bans", "board"));    // not registered for it
        assertEquals(-1, guard.checkPermission(app, "Pasteboard", "board"));     // policy disables it
        assertEquals(-8, guard.checkPermission(app, "Contacts", "queue"));       // no such permission
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals(2, guard.checkPermission(app, "Phone.bans", "queue"));

        // A policy with the in-app dialog: the user must allow it there first.
        assertEquals(-6, guard.checkPermission(app, "Phone.bans", "cashier"));
        final int[] answer = {0};
        PrivacyPolicyPermission.getInstance().setPermissionCallback(new IPermissionCallback() {
            @Override
            public void onResult(String permissionId, int code) {
                answer[0] = code;
            }
        });
        Intent intent = new Intent(app, PermissionGuardDialogActivity.class)
                .putExtra("business_id", "cashier").putExtra("permission_id", "Phone.bans");
        Robolectric.buildActivity(PermissionGuardDialogActivity.class, intent).setup();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, answer[0]);
        assertEquals(1, guard.checkPermission(app, "Phone.bans", "cashier"));     // granted in this run

        guard.setPrivacyMode(app, true);
        assertEquals(-19, guard.checkPermission(app, "Phone.bans", "queue"));
        guard.setPrivacyMode(app, false);

        // The guarded clipboard: only a business holding "Pasteboard" reaches the system clipboard.
        LifeCycleMonitor.onAppForeground();
        ClipboardManager system = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        MtClipboardManagerImpl2 clipboard = new MtClipboardManagerImpl2(app);
        clipboard.setText("queue", "A012");
        assertEquals("A012", system.getText().toString());
        clipboard.setText("stranger", "B999");
        assertEquals("A012", system.getText().toString());
        assertEquals("", clipboard.getText("stranger").toString());
        assertEquals("A012", clipboard.getText("queue").toString());
    }
}
