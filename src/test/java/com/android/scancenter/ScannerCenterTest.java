/*
 * Exercises ScannerCenter.startLeScan under Robolectric and records every callback in order. With
 * BLUETOOTH_SCAN denied, the scan fails with the permission exception alone. With the permission
 * granted and the adapter enabled, a tagged scan starts, an equal second request is refused while
 * the first keeps running, and stopping by tag ends the first task. The steps share one tag, so
 * their order matters.
 */
package com.android.scancenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.android.scancenter.scan.callback.BleScanCallback;
import com.android.scancenter.scan.data.BleDevice;
import com.android.scancenter.scan.exception.BleAndroidSPermissionException;
import com.android.scancenter.scan.exception.BleRepetitionScanRequestError;
import com.android.scancenter.scan.setting.BleScanRuleConfig;
import com.android.scancenter.scan.setting.ScanSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The pre-scan check chain and the task bookkeeping of the BLE scan centre. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ScannerCenterTest {

    /**
     * Keeps a readable trace of the callbacks: starts as "start <success>", devices as themselves,
     * failures as the exception and finish as "finish <count>"; background-thread results are
     * dropped.
     */
    static class Recorder implements BleScanCallback {
        final List<Object> calls = new ArrayList<>();

        @Override public void onStart(boolean success) { calls.add("start " + success); }
        @Override public void onReceivedResult(@NonNull BleDevice device) { calls.add(device); }
        @Override public void onThreadReceivedResult(@NonNull BleDevice device) { }
        @Override public void onFailed(Exception e) { calls.add(e); }
        @Override public void onFinish(List<BleDevice> devices) { calls.add("finish " + devices.size()); }
    }

    /** Settings are equal only when they share their callback setting. */
    private static final ScanSetting.ScanCallBackSetting CALLBACK_SETTING = ScanSetting.ScanCallBackSetting.create();

    /**
     * Every setting built here carries the shared CALLBACK_SETTING, so two calls with the same tag
     * give settings the scan centre treats as the same request.
     */
    private static ScanSetting setting(String tag) {
        return new ScanSetting.Builder(new BleScanRuleConfig.Builder().setScanTimeOut(0).build())
                .setTag(tag).setMode(ScanSetting.Balanced).setScanCallBackSetting(CALLBACK_SETTING).build();
    }

    @Test
    public void scanWithoutPermissionFailsAndARepeatedTaskIsRefused() {
        Application app = RuntimeEnvironment.getApplication();
        Recorder refused = new Recorder();
        // With the permission denied, the only callback expected is the exception: no start call
        // comes before it.
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_SCAN);
        ScannerCenter.startLeScan(app, setting("a"), refused);
        assertEquals(1, refused.calls.size());
        assertTrue(refused.calls.get(0) instanceof BleAndroidSPermissionException);

        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN);
        // The shadowed adapter is switched on too, so the scan gets past both checks.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ScanSetting first = setting("a");
        Recorder running = new Recorder();
        ScannerCenter.startLeScan(app, first, running);
        assertEquals("start true", running.calls.get(0));
        assertTrue(ScannerCenter.isScanning("a"));

        // An equal setting joins nothing: it is refused and the first task keeps running.
        Recorder again = new Recorder();
        ScannerCenter.startLeScan(app, setting("a"), again);
        assertEquals("start false", again.calls.get(0));
        assertTrue(again.calls.get(1) instanceof BleRepetitionScanRequestError);
        assertTrue(ScannerCenter.isScanning("a"));

        ScannerCenter.stopLeScanByTag("a");
        // Runs pending main-looper work before the checks, so anything the stop posted there has
        // happened.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ScannerCenter.isScanning("a"));
        // The finish callback comes last and carries an empty device list.
        assertEquals("finish 0", running.calls.get(running.calls.size() - 1));
    }
}
