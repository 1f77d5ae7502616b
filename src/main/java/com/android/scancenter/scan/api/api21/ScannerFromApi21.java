/*
 * Runs Bluetooth LE scans with one platform scan per scan mode, shared by every request registered
 * under that mode. callBackMap maps a mode to its requests and their dispatchers, scanningMap
 * records whether that mode's platform scan runs, and scannerCallBackMap keeps the ScannerCallback
 * given to the platform so it can be stopped later. scan starts the platform scan only for an idle
 * mode; otherwise it just registers the request. Removing a mode's last request stops the mode,
 * and handleError fails every request of the mode before stopping it.
 */
package com.android.scancenter.scan.api.api21;

import android.annotation.TargetApi;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.os.Build;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.android.scancenter.scan.Scanner;
import com.android.scancenter.scan.api.BaseApiScanner;
import com.android.scancenter.scan.callback.BleScanCallback;
import com.android.scancenter.scan.callback.DeviceDispatchCallBack;
import com.android.scancenter.scan.exception.BleDisableScanError;
import com.android.scancenter.scan.exception.BleRepetitionScanRequestError;
import com.android.scancenter.scan.exception.BleScanCallBackException;
import com.android.scancenter.scan.setting.ScanSetting;
import com.android.scancenter.scan.util.BleAdapterWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 描述:在安卓5.0及以上版本的扫描器实现类
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScannerFromApi21 extends BaseApiScanner {

  private static final int MAP_INIT_CAPACITY = 3;
  private final HashMap<Integer, ConcurrentHashMap<ScanSetting, DeviceDispatchCallBack>>
      callBackMap = new HashMap<>(MAP_INIT_CAPACITY);
  private final ConcurrentHashMap<Integer, Boolean> scanningMap = new ConcurrentHashMap<>
      (MAP_INIT_CAPACITY);
  private final ConcurrentHashMap<Integer, ScannerCallback> scannerCallBackMap =
      new ConcurrentHashMap<>
          (MAP_INIT_CAPACITY);

  public ScannerFromApi21(@NonNull BleAdapterWrapper adapterWrapper) {
    super(adapterWrapper);
  }

  @NonNull
  private ScannerCallback getScannerCallBack(int mode) {
    // Reusing the per-mode instance matters because stop passes this same object to stopLeScan. A
    // new instance made after stop starts with no previous batch to compare against.
    ScannerCallback scannerCallBack = scannerCallBackMap.get(mode);
    if (scannerCallBack == null) {
      scannerCallBack = new ScannerCallback(mode, scanHandler);
      scannerCallBackMap.put(mode, scannerCallBack);
    }
    return scannerCallBack;
  }

  @NonNull
  @Override
  public Scanner build() {
    return new Scanner(this);
  }

  @Nullable
  @Override
  public ConcurrentHashMap<ScanSetting, DeviceDispatchCallBack> getCallBackMap(int scanMode) {
    return callBackMap.get(scanMode);
  }

  @Override
  public void handleError(int scanMode, int errorCode) {
    // The whole mode map is detached before notifying, so each request of the mode gets the error
    // once and none stays registered.
    ConcurrentHashMap<ScanSetting, DeviceDispatchCallBack> removedMap = callBackMap.remove(scanMode);
    if (removedMap != null) {
      Set<Map.Entry<ScanSetting, DeviceDispatchCallBack>> entries = removedMap.entrySet();
      for (Map.Entry<ScanSetting, DeviceDispatchCallBack> entry : entries) {
        entry.getValue().onError(new BleScanCallBackException(errorCode));
      }
    }
    stop(scanMode);
  }

  @Override
  public boolean scan(ScanSetting setting, BleScanCallback callback) {
    // While the mode is already scanning, the request only joins the running scan and false is
    // returned even if it was accepted. The outcome reaches the caller through onStart.
    Boolean scanning = scanningMap.get(setting.getScanMode());
    if (scanning != null && scanning) {
      cacheSettingAndCallback(setting, callback);
      return false;
    }
    ScanSettings settings =
        new ScanSettings.Builder().setScanMode(getBleScanMode(setting))
            .setReportDelay(getReportDelay(setting))
            .build();
    // A filter built with no criteria matches every advertisement, so all narrowing happens later
    // in ScannerCallback and the dispatchers.
    List<ScanFilter> scanFilter = Collections.singletonList(new ScanFilter.Builder().build());
    boolean scanResult = adapterWrapper
        .startLeScan(scanFilter, settings, getScannerCallBack(setting.getScanMode()));
    scanningMap.put(setting.getScanMode(), scanResult);
    if (scanResult) {
      cacheSettingAndCallback(setting, callback);
      // Re-read because registration can fail. A batch request with a plain callback gets a null
      // dispatcher, so cacheSettingAndCallback calls stop and scanningMap turns false. scan then
      // returns false even though startLeScan succeeded.
      scanResult = Boolean.TRUE.equals(scanningMap.get(setting.getScanMode()));
    } else {
      callback.onStart(false);
      callback.onFailed(new BleDisableScanError(adapterWrapper.isBluetoothEnabled(),
          adapterWrapper.hasBluetoothLeScanner()));
    }

    return scanResult;
  }

  private int getBleScanMode(ScanSetting setting) {
    int scanMode = setting.getScanMode();
    int bleScanMode = ScanSettings.SCAN_MODE_BALANCED;
    // Only LowLatency maps to the platform's low-latency mode; every other mode, batch included,
    // scans balanced.
    if (scanMode == ScanSetting.LowLatency) {
      bleScanMode = ScanSettings.SCAN_MODE_LOW_LATENCY;
    }
    return bleScanMode;
  }

  private long getReportDelay(ScanSetting setting) {
    long result = 0;
    // 仅批量扫描模式(3)在硬件支持时设置延迟上报
    if (setting.getScanMode() != ScanSetting.BatchScan) {
      result = 0;
    } else if (adapterWrapper.isOffloadedScanBatchingSupported()) {
      result = setting.getConfig().getBatchDelayReport();
    }
    return result;
  }

  /**
   * 针对 {@link ScanSetting} 停止扫描,如果合适则停止扫描.
   */
  @MainThread
  @Override
  public void stopScan(ScanSetting setting) {
    ConcurrentHashMap<ScanSetting, DeviceDispatchCallBack> map = callBackMap.get
        (setting.getScanMode());
    // Stopping a request that was never registered, or a mode with no requests, does nothing.
    if (map == null || map.isEmpty()) {
      return;
    }
    DeviceDispatchCallBack dispatcher = map.remove(setting);
    if (dispatcher != null) {
      dispatcher.onFinish();
    }
    if (map.isEmpty()) {
      // 如果 map 为空则停止扫描
      stop(setting.getScanMode());
    }
  }

  @Override
  public void stopScanByTag(String tag) {
    // Matches are gathered across all modes first. Each stopScan then stops its mode once the last
    // request there is gone.
    List<ScanSetting> needStopSetting = findSettingsByTag(tag);
    if (!needStopSetting.isEmpty()) {
      for (ScanSetting setting : needStopSetting) {
        stopScan(setting);
      }
    }
  }

  @Override
  public boolean isScanning(@NonNull String tag) {
    // Only registered requests are checked, not scanningMap.
    if (callBackMap.size() == 0) {
      return false;
    }
    for (Map.Entry<Integer, ConcurrentHashMap<ScanSetting, DeviceDispatchCallBack>> entry : callBackMap
        .entrySet()) {
      ConcurrentHashMap<ScanSetting, DeviceDispatchCallBack> value = entry.getValue();
      if (value == null) {
        continue;
      }
      Set<ScanSetting> settings = value.keySet();
      for (ScanSetting setting : settings) {
        if (tag.equals(setting.getTag())) {
          return true;
        }
      }
    }
    return false;
  }

  @NonNull
  private List<ScanSetting> findSettingsByTag(@NonNull String tag) {
    ArrayList<ScanSetting> needRemove = new ArrayList<>();
    for (ConcurrentHashMap<ScanSetting, DeviceDispatchCallBack> map : callBackMap.values
        ()) {
      if (map == null) {
        continue;
      }
      Set<ScanSetting> settings = map.keySet();
      for (ScanSetting setting : settings) {
        if (tag.equals(setting.getTag())) {
          needRemove.add(setting);
        }
      }
    }
    return needRemove;
  }

  /**
   * 对具体的扫描模式执行停止扫描的操作。
   */
  private void stop(int scanMode) {
    // Removing the callback makes the next scan of this mode create a new one. recordStopScan runs
    // only when a callback was tracked, but the mode is marked idle either way.
    ScannerCallback scannerCallback = scannerCallBackMap.remove(scanMode);
    if (scannerCallback != null) {
      adapterWrapper.stopLeScan(scannerCallback);
      recordStopScan();
    }
    scanningMap.put(scanMode, false);
  }

  /**
   * 缓存扫描条件和对应的回调。同一扫描模式下重复的扫描条件将被视为重复请求而失败。
   */
  private synchronized void cacheSettingAndCallback(@NonNull ScanSetting setting,
      BleScanCallback callback) {
    ConcurrentHashMap<ScanSetting, DeviceDispatchCallBack> settingMap = callBackMap
        .get(setting.getScanMode());
    // For the first request of a mode, the map is stored only once a dispatcher exists. Otherwise
    // the mode is stopped, so no platform scan is left running with no request.
    if (settingMap == null) {
      settingMap = new ConcurrentHashMap<>(2);
      DeviceDispatchCallBack dispatcher = DeviceDispatchFactory
          .create(setting, callback, scanMainHandler, scanHandler);
      // 对于 dispatcher 为空的情况视为配置了错误的扫描条件了,不需要继续深入了。
      if (dispatcher != null) {
        settingMap.put(setting, dispatcher);
        callBackMap.put(setting.getScanMode(), settingMap);
        callback.onStart(true);
        setDelayStopScan(setting);
      } else {
        stop(setting.getScanMode());
      }
    } else if (!settingMap.containsKey(setting)) {
      DeviceDispatchCallBack dispatcher = DeviceDispatchFactory
          .create(setting, callback, scanMainHandler, scanHandler);
      if (dispatcher != null) {
        settingMap.put(setting, dispatcher);
        callback.onStart(true);
        setDelayStopScan(setting);
      } else if (settingMap.isEmpty()) {
        stop(setting.getScanMode());
      }
    } else {
      // A setting equal to one already registered in this mode is refused, and the existing
      // request is left as it was.
      callback.onStart(false);
      callback.onFailed(new BleRepetitionScanRequestError());
    }
  }
}
