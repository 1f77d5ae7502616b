package com.android.scancenter.scan.api;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;

import com.android.scancenter.scan.callback.BleScanCallback;
import com.android.scancenter.scan.setting.ScanSetting;

import java.util.List;

/**
 * 核心 api
 */
public interface ScannerApi {

    /**
     * 进行蓝牙扫描的具体方法
     */
    boolean scan(ScanSetting scanSetting, BleScanCallback scanCallBack);

    /**
     * 停止具体扫描设置任务
     *
     * @param scanSetting 扫描设置
     */
    @MainThread
    void stopScan(ScanSetting scanSetting);

    /**
     * 停止所有该 tag 下的扫描设置任务
     *
     * @param tag 扫描设置 tag
     */
    void stopScanByTag(@NonNull String tag);

    /**
     * True only while a task with this tag is active.
     */
    boolean isScanning(@NonNull String tag);

    /**
     * Recent scan stop times in milliseconds since boot.
     */
    List<Long> getLastScanTimeList();

}
