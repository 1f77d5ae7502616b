/*
 * Shared base for version-specific BLE scanners, picked by create from the OS level. Each instance
 * owns two handlers: ScanHandler runs on a dedicated HandlerThread and spreads device, batch and
 * error messages to the per-setting dispatchers returned by getCallBackMap; ScanMainHandler runs
 * on the main looper and stops a setting once its timeout message arrives. Subclasses post the
 * messages, keep the dispatcher maps and call recordStopScan, which keeps the last five stop times
 * for getLastScanTimeList.
 */
package com.android.scancenter.scan.api;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanResult;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.android.scancenter.ScannerCenter;
import com.android.scancenter.scan.Scanner;
import com.android.scancenter.scan.api.api18.ScannerFromApi18;
import com.android.scancenter.scan.api.api21.ScannerFromApi21;
import com.android.scancenter.scan.callback.DeviceDispatchCallBack;
import com.android.scancenter.scan.data.BleDevice;
import com.android.scancenter.scan.fliter.FilterResult;
import com.android.scancenter.scan.setting.ScanSetting;
import com.android.scancenter.scan.util.BleAdapterWrapper;
import com.android.scancenter.scan.util.BleScanMsg;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Scanner实现类
 * 所有 api Scanner 实现需要实现的基础属性
 * - 相关系统接口对象
 * - 执行具体扫描方法
 * - 停止具体扫描方法
 */
public abstract class BaseApiScanner implements ScannerApi {

    /**
     * Thin wrapper around the system Bluetooth adapter, which subclasses use to start and stop
     * scans.
     */
    protected BleAdapterWrapper adapterWrapper;

    protected ScanMainHandler scanMainHandler;

    @NonNull
    protected ScanHandler scanHandler;

    public BaseApiScanner(BleAdapterWrapper adapterWrapper) {
        this.adapterWrapper = adapterWrapper;
        this.scanMainHandler = new ScanMainHandler(this);
        // A background thread named after the class, which gives scanHandler its looper. All
        // result filtering and dispatch run there and not on the main thread.
        HandlerThread handlerThread = new HandlerThread(BaseApiScanner.class.getSimpleName());
        handlerThread.start();
        this.scanHandler = new ScanHandler(handlerThread.getLooper(), this);
    }

    /**
     * 根据系统版本创建对应的扫描实现
     *
     * @param wrapper ble Adapter 的包装类
     */
    public static BaseApiScanner create(BleAdapterWrapper wrapper) {
        // API 21 (Lollipop) and later get the ScannerFromApi21 implementation, older devices the
        // legacy ScannerFromApi18 one.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                new ScannerFromApi21(wrapper) :
                new ScannerFromApi18(wrapper);
    }

    public static BaseApiScanner create() {
        return create(new BleAdapterWrapper(BluetoothAdapter.getDefaultAdapter()));
    }

    /**
     * 构建需要的 Scanner 信息
     */
    public abstract Scanner build();

    /**
     * A null return means "no dispatchers for this key", and the handlers then drop the message.
     */
    @Nullable
    protected abstract ConcurrentHashMap<ScanSetting, DeviceDispatchCallBack> getCallBackMap(int callBackMapKey);

    protected void setDelayStopScan(ScanSetting scanSetting) {
        // Only a positive timeout schedules an automatic stop; zero or a negative value means the
        // setting runs until it is stopped by hand. For example, a timeout of 10000 posts
        // MSG_DELAY_STOP_SCAN so that stopScan runs on the main thread about 10 seconds later.
        if (scanSetting.getConfig().getScanTimeOut() > 0) {
            Message message = Message.obtain();
            message.what = BleScanMsg.MSG_DELAY_STOP_SCAN;
            message.obj = scanSetting;
            scanMainHandler.sendMessageDelayed(message, scanSetting.getConfig().getScanTimeOut());
        }
    }

    /**
     * 在扫描线程中把扫描到的设备按连接模式和过滤器分发给各个扫描任务
     * 如果在这个方法内需要统计 ble all device 请在之前做过滤和统计处理
     */
    private void handleResult(int callBackMapKey, BleDevice result) {
        ConcurrentHashMap<ScanSetting, DeviceDispatchCallBack> map = getCallBackMap(callBackMapKey);
        if (map == null) {
            return;
        }
        // ConcurrentHashMap iteration is weakly consistent, so a setting removed during the loop,
        // for example by doFilterCheck's single-result stop, does not throw.
        for (Map.Entry<ScanSetting, DeviceDispatchCallBack> entry : map.entrySet()) {
            int dataMode = entry.getKey().getCallBackSetting().getDeviceConnectMode();
            // Below API 26 (O), or when the setting's mode is CONNECT_DEFAULT or higher, the
            // connect mode is not checked at all. Otherwise the setting's mode and the device's
            // mode are treated as bit flags and must share at least one set bit.
            if ((dataMode >= ScanSetting.CONNECT_DEFAULT || Build.VERSION.SDK_INT < Build.VERSION_CODES.O)) {
                doFilterCheck(result, entry);
            } else if ((dataMode & result.getConnectMode()) != 0) {
                doFilterCheck(result, entry);
            }
        }
    }

    private void doFilterCheck(BleDevice result, Map.Entry<ScanSetting, DeviceDispatchCallBack> entry) {
        // A null FilterResult means the filter rejected the device, and it is not passed on.
        FilterResult<BleDevice> filterResult = entry.getKey().getConfig().getFilterV2().accept(result);
        if (filterResult != null) {
            entry.getValue().handleResult(result);
            if (filterResult.isSingle()) {
                // A single-result filter ends its setting after the first match. The stop goes
                // through ScannerCenter's shared Scanner and is not called on this instance
                // directly.
                ScannerCenter.stopLeScan(entry.getKey());
            }
        }
    }

    /**
     * 批量扫描结果直接分发给所有扫描任务
     */
    private void handleBatchResult(int callBackMapKey, @NonNull List<ScanResult> results) {
        // Unlike handleResult, batch results skip the connect-mode and filter checks and go to
        // every registered dispatcher.
        ConcurrentHashMap<ScanSetting, DeviceDispatchCallBack> map = getCallBackMap(callBackMapKey);
        if (map == null) {
            return;
        }
        for (Map.Entry<ScanSetting, DeviceDispatchCallBack> entry : map.entrySet()) {
            entry.getValue().handleBatchResult(results);
        }
    }

    public abstract void handleError(int callBackMapKey, int errorCode);

    @Override
    public List<Long> getLastScanTimeList() {
        // Returns the live list and not a copy, so callers see later changes.
        return lastStopTimeStampList;
    }

    /**
     * Holds at most MAX_RECORD_SIZE stop times in milliseconds since boot, oldest first.
     */
    private final List<Long> lastStopTimeStampList = new ArrayList<>(BaseApiScanner.MAX_RECORD_SIZE);

    public static final int MAX_RECORD_SIZE = 5;

    protected void recordStopScan() {
        // Drops the oldest entry before appending. With five stored times, a sixth stop removes
        // index 0 and adds the new time, so the size stays at five.
        if (lastStopTimeStampList.size() >= MAX_RECORD_SIZE) {
            lastStopTimeStampList.remove(0);
        }
        lastStopTimeStampList.add(SystemClock.elapsedRealtime());
    }

    public static class ScanMainHandler extends Handler {

        /**
         * Held weakly so that a delayed stop message still waiting in the main queue does not keep
         * the scanner alive.
         */
        private final WeakReference<ScannerApi> weakReference;

        public ScanMainHandler(@NonNull ScannerApi scannerApi) {
            super(Looper.getMainLooper());
            weakReference = new WeakReference<>(scannerApi);
        }

        @Override
        public void handleMessage(Message msg) {
            ScannerApi baseApiScanner = weakReference.get();

            // Only timeout messages are handled, and a scanner that has already been collected is
            // ignored.
            if (baseApiScanner != null && msg.what == BleScanMsg.MSG_DELAY_STOP_SCAN) {
                //扫描时间到了需要停止扫描
                ScanSetting setting = (ScanSetting) msg.obj;
                if (setting != null) {
                    baseApiScanner.stopScan(setting);
                }
            }
        }
    }

    public static final class ScanHandler extends Handler {
        private final WeakReference<BaseApiScanner> weakReference;

        public ScanHandler(Looper looper, BaseApiScanner scanner) {
            super(looper);
            weakReference = new WeakReference<>(scanner);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseApiScanner baseApiScanner = weakReference.get();
            if (baseApiScanner == null) {
                return;
            }

            // arg1 carries the callback map key and, for errors, arg2 carries the error code.
            switch (msg.what) {
                case BleScanMsg.MSG_SCAN_DEVICE:
                    //scan 结果回调
                    BleDevice result = (BleDevice) msg.obj;
                    if (result != null) {
                        baseApiScanner.handleResult(msg.arg1, result);
                    }
                    break;
                case BleScanMsg.MSG_SCAN_CHANNEL_ERROR:
                    //scan 失败回调
                    baseApiScanner.handleError(msg.arg1, msg.arg2);
                    break;
                case BleScanMsg.MSG_BATCH_SCAN_DEVICE:
                    //scan batch 结果回调
                    List<ScanResult> results = (List<ScanResult>) msg.obj;
                    if (results != null) {
                        baseApiScanner.handleBatchResult(msg.arg1, results);
                    }
                    break;
                default:
                    break;
            }
        }
    }


}
