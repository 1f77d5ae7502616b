/*
 * Runs a single system legacy LE scan that is shared by every active ScanSetting, with one
 * DeviceDispatchCallBack per setting in callBackMap. scan starts the system scan only when none is
 * running and then registers the setting. stopScan and handleError remove dispatchers, and the
 * system scan is stopped once the map is empty. isScanning tracks whether the system scan is
 * running, while the map records which settings receive results.
 */
package com.android.scancenter.scan.api.api18;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.android.scancenter.scan.Scanner;
import com.android.scancenter.scan.api.BaseApiScanner;
import com.android.scancenter.scan.api.api21.DeviceDispatchFactory;
import com.android.scancenter.scan.callback.BleScanCallback;
import com.android.scancenter.scan.callback.DeviceDispatchCallBack;
import com.android.scancenter.scan.exception.BleDisableScanError;
import com.android.scancenter.scan.exception.BleRepetitionScanRequestError;
import com.android.scancenter.scan.exception.BleScanCallBackException;
import com.android.scancenter.scan.setting.ScanSetting;
import com.android.scancenter.scan.util.BleAdapterWrapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 执行扫描的过程
 * 1.同一扫描设置重复请求时进行拦截
 * 2.开启系统的旧版 LE 扫描，多个扫描任务共用一次扫描
 * 3.保存需要分发的参数
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class ScannerFromApi18 extends BaseApiScanner {

    /**
     * True only between a successful startLegacyLeScan and stop().
     */
    private boolean isScanning = false;

    private final BleScanLegacyCallback scanCallBack;

    public ScannerFromApi18(@NonNull BleAdapterWrapper adapterWrapper) {
        super(adapterWrapper);
        scanCallBack = new BleScanLegacyCallback(this.scanHandler);
    }

    @NonNull
    @Override
    public Scanner build() {
        return new Scanner(this);
    }

    @Nullable
    @Override
    public ConcurrentHashMap<ScanSetting, DeviceDispatchCallBack> getCallBackMap(int callBackMapKey) {
        // The key is ignored; every message is sent to the same single map.
        return callBackMap;
    }

    @Override
    public void handleError(int callBackMapKey, int errorCode) {
        // Runs on the scan thread. Each dispatcher gets the error and is removed, so the map is
        // empty before stop() ends the shared scan.
        for (Iterator<Map.Entry<ScanSetting, DeviceDispatchCallBack>> iterator = callBackMap.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<ScanSetting, DeviceDispatchCallBack> entry = iterator.next();
            entry.getValue().onError(new BleScanCallBackException(errorCode));
            iterator.remove();
        }

        stop();
    }

    /**
     * Keyed by ScanSetting, so repeated requests are found through ScanSetting's equals and
     * hashCode.
     */
    private final ConcurrentHashMap<ScanSetting, DeviceDispatchCallBack> callBackMap = new ConcurrentHashMap<>();

    @Override
    public boolean scan(ScanSetting scanSetting, BleScanCallback scanCallBack) {
        if (!isScanning) {
            // A second setting reuses the scan that is already running, and no new system call is
            // made.
            isScanning = adapterWrapper.startLegacyLeScan(this.scanCallBack);
        }

        if (isScanning) {
            if (!callBackMap.containsKey(scanSetting)) {
                DeviceDispatchCallBack deviceDispatchCallBack = DeviceDispatchFactory.create(scanSetting, scanCallBack, scanMainHandler, scanHandler);
                if (deviceDispatchCallBack != null) {
                    callBackMap.put(scanSetting, deviceDispatchCallBack);
                    setDelayStopScan(scanSetting);
                    scanCallBack.onStart(true);
                } else if (callBackMap.isEmpty()) {
                    stop();
                }
            } else {
                //重复的扫描请求，拦截扫描但不执行停止扫描功能，所以对于外部来说是没有调用开启扫描
                scanCallBack.onStart(false);
                // The existing registration keeps running, and only this request is refused.
                scanCallBack.onFailed(new BleRepetitionScanRequestError());
            }
        } else {
            scanCallBack.onStart(false);
            // The error records whether Bluetooth was enabled, which tells an adapter that is off
            // apart from a start that failed.
            scanCallBack.onFailed(new BleDisableScanError(adapterWrapper.isBluetoothEnabled(),null));
        }

        //如果开始扫描失败表明无法正常执行搜索任务,而我们需要 Dispatch 的 scanSetting 将无法正常添加
        return isScanning;
    }

    /**
     * 停止扫描
     */
    @MainThread
    @Override
    public void stopScan(ScanSetting scanSetting) {
        // Returns early so that an idle scanner does not call stop() again or record another stop
        // time.
        if (callBackMap.size() == 0) {
            return;
        }

        DeviceDispatchCallBack dispatcher = callBackMap.remove(scanSetting);

        if (dispatcher != null) {
            // An unknown setting has no dispatcher and gets no onFinish.
            dispatcher.onFinish();
        }

        // The shared system scan ends only when the last setting is removed.
        if (callBackMap.isEmpty()) {
            stop();
        }
    }

    @Override
    public void stopScanByTag(String tag) {
        // Matches are collected first and then stopped one at a time, so the last one also stops
        // the system scan.
        List<ScanSetting> settings = findSettingsByTag(tag);
        if(!settings.isEmpty()){
            for(ScanSetting setting:settings){
                stopScan(setting);
            }
        }
    }

    @Override
    public boolean isScanning(@NonNull String callBackTag) {
        // False whenever the system scan is off, even if a setting with the tag exists.
        if (isScanning) {
            for (ScanSetting setting : callBackMap.keySet()) {
                if (callBackTag.equals(setting.getTag())) {
                    return true;
                }
            }
        }
        return false;
    }

    private void stop() {
        // Order matters: the system scan stops first, then queued device messages are cleared, and
        // only then is the flag reset and the stop time recorded.
        adapterWrapper.stopLegacyLeScan(this.scanCallBack);
        scanCallBack.notifyScanStopped();
        isScanning = false;
        recordStopScan();
    }

    @NonNull
    private List<ScanSetting> findSettingsByTag(String tag) {
        List<ScanSetting> list = new ArrayList<>();
        for (Map.Entry<ScanSetting, DeviceDispatchCallBack> entry : callBackMap.entrySet()) {
            // Compares with the setting's tag as receiver, so a null argument matches nothing.
            if (entry != null && entry.getKey().getTag().equals(tag)) {
                list.add(entry.getKey());
            }
        }
        return list;
    }
}
