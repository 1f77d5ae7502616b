/*
 * Chooses the dispatcher that will deliver scan results for one request. Non-batch modes get a
 * RemoveRepeatDeviceCallback around the caller's callback. Batch mode first unwraps an
 * AbsStatisticsCallBack and then accepts only an AbsBleBatchScanCallBack. A null return means the
 * request was rejected and the callback has already been told so, which is how
 * ScannerFromApi21.cacheSettingAndCallback decides not to register it.
 */
package com.android.scancenter.scan.api.api21;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.android.scancenter.scan.api.BaseApiScanner;
import com.android.scancenter.scan.callback.AbsBleBatchScanCallBack;
import com.android.scancenter.scan.callback.BatchDeviceDispatchCallback;
import com.android.scancenter.scan.callback.BleScanCallback;
import com.android.scancenter.scan.callback.DeviceDispatchCallBack;
import com.android.scancenter.scan.callback.RemoveRepeatDeviceCallback;
import com.android.scancenter.scan.exception.BleIllegalTypeError;
import com.android.scancenter.scan.setting.ScanSetting;
import com.android.scancenter.scan.statistics.AbsStatisticsCallBack;

/**
 * 描述:{@link DeviceDispatchCallBack} 的构造器
 */

public class DeviceDispatchFactory {

  @Nullable
  public static DeviceDispatchCallBack create(ScanSetting setting,
      BleScanCallback callback,
      @NonNull BaseApiScanner.ScanMainHandler scanMainHandler,
      BaseApiScanner.ScanHandler scanHandler) {
    DeviceDispatchCallBack dispatcher = null;
    // 3 为批量扫描模式
    if (setting.getScanMode() != ScanSetting.BatchScan) {
      // Every mode other than batch, low latency included, uses the same de-duplicating dispatcher
      // with the request's callback settings.
      dispatcher =
          new RemoveRepeatDeviceCallback(callback, scanMainHandler, setting.getCallBackSetting());
    } else {
      if (callback instanceof AbsStatisticsCallBack) {
        BleScanCallback innerCallback = ((AbsStatisticsCallBack) callback).getBleScanCallback();
        // The batch dispatcher, and any failure report, go to the wrapped callback, so the
        // statistics wrapper itself is neither type-checked nor called here.
        dispatcher = checkCallbackType(setting, innerCallback, scanMainHandler, scanHandler);
      } else {
        dispatcher = checkCallbackType(setting, callback, scanMainHandler, scanHandler);
      }
    }
    return dispatcher;
  }

  @Nullable
  private static DeviceDispatchCallBack checkCallbackType(ScanSetting setting,
      BleScanCallback callback,
      @NonNull BaseApiScanner.ScanMainHandler scanMainHandler,
      BaseApiScanner.ScanHandler scanHandler) {
    DeviceDispatchCallBack dispatcher = null;
    if (callback instanceof AbsBleBatchScanCallBack) {
      dispatcher =
          new BatchDeviceDispatchCallback((AbsBleBatchScanCallBack) callback, scanMainHandler,
              setting.getCallBackSetting(), scanHandler);
    } else {
      // 对于批量模式需要特殊的回调类型。
      callback.onStart(false);
      // onStart(false) comes before onFailed, the same rejection order the scanner uses elsewhere.
      // The null returned below keeps the caller from registering the request.
      callback.onFailed(
          new BleIllegalTypeError(" batch scan callback ,please use AbsBleBatchScanCallBack "));
    }
    return dispatcher;
  }
}
