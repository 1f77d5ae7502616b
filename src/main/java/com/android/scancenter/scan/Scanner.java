/*
 * Checks each scan request with a fixed chain of pre-scan interceptors, then sends stop and status
 * calls straight to the ScannerApi it wraps. startScan wraps the caller's BleScanCallback in a
 * statistics callback and passes it, with the context and setting, to a ScanPreCheckChain. Any
 * exception raised on that path reaches the caller through onFailed and is not thrown.
 */
package com.android.scancenter.scan;

import android.content.Context;
import android.os.Build;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;

import com.android.scancenter.ScannerCenter;
import com.android.scancenter.scan.api.ScannerApi;
import com.android.scancenter.scan.callback.BleScanCallback;
import com.android.scancenter.scan.chain.BatchScanSettingInterceptor;
import com.android.scancenter.scan.chain.BleGPSEnableInterceptor;
import com.android.scancenter.scan.chain.BleScanIntervalCheckInterceptor;
import com.android.scancenter.scan.chain.BluePermissionInterceptor;
import com.android.scancenter.scan.chain.BlueToolsAdapterInterceptor;
import com.android.scancenter.scan.chain.LocationPermissionInterceptor;
import com.android.scancenter.scan.chain.ScanPreCheckChain;
import com.android.scancenter.scan.chain.ScanPreInterceptor;
import com.android.scancenter.scan.exception.BleAndroidSPermissionException;
import com.android.scancenter.scan.exception.BleOtherException;
import com.android.scancenter.scan.setting.ScanSetting;
import com.android.scancenter.scan.statistics.AbsStatisticsCallBack;
import com.android.scancenter.scan.statistics.DefaultStatisticsCallBackFactory;
import com.android.scancenter.scan.statistics.IStatisticsCallBackFactory;

import java.util.Arrays;
import java.util.List;

/**
 * 在调用系统的扫描方法之前，需要对蓝牙权限、位置信息权限和相关 GPS 进行检查
 * 将该方法用 Chain 的方式加入该扫描器相关对象中。其所有信息的检查都在调用具体扫描方法前执行，在权限等外部信息检查通过后，
 * 才开始真正进行相关搜索任务回调分发参数的初始化
 * <p>
 */
public class Scanner {

    /**
     * Used only when ScannerCenter has no factory set. It is created once for each Scanner.
     */
    private final IStatisticsCallBackFactory mStatisticsCallBackFactory = new DefaultStatisticsCallBackFactory();

    /**
     * API level that startScan's catch block compares against to choose the exception type.
     */
    private final int ANDROID_R = 30;

    private final ScannerApi api;

    private final List<ScanPreInterceptor> interceptors;

    public Scanner(ScannerApi api) {
        this.api = api;
        // The list is built once and has a fixed size, and the chain gets the interceptors in this
        // order. Only the interval check is given the api, so it can read state such as
        // getLastScanTimeList.
        interceptors = Arrays.asList(new BluePermissionInterceptor(), new BlueToolsAdapterInterceptor(), new LocationPermissionInterceptor(), new BleGPSEnableInterceptor(), new BatchScanSettingInterceptor(), new BleScanIntervalCheckInterceptor(api));
    }

    /**
     * 检查完后才是相关搜索操作，执行核心搜索方法
     * <p>
     * 检查链中任意一步抛出异常时，通过回调返回失败
     *
     * @param callback           收集扫描的回调信息，也就是什么回调都可以，只要是合法的扫描回调对象，那么就可以把其中需要返回的数据在搜索中监听到然后回调出去就可以了
     * @param scanSetting    外部基础参数配置信息 requiredParam
     */
    @MainThread
    public void startScan(@NonNull Context context, ScanSetting scanSetting, BleScanCallback callback) {
        try {
            // createStatisticsCallback also runs inside the try, so a failure there, such as
            // getTag on a null scanSetting, is reported through onFailed too.
            new ScanPreCheckChain(0, interceptors, context, createStatisticsCallback(scanSetting,callback), scanSetting).process();
        } catch (Exception e) {
            // On API levels above 30 the failure is wrapped as BleAndroidSPermissionException,
            // otherwise as BleOtherException. Appending "" turns a null message into the text
            // "null".
            if (Build.VERSION.SDK_INT > ANDROID_R) {
                callback.onFailed(new BleAndroidSPermissionException(e.getMessage() + ""));
            } else {
                callback.onFailed(new BleOtherException(e.getMessage() + ""));
            }
        }
    }

    private AbsStatisticsCallBack createStatisticsCallback(ScanSetting scanSetting, BleScanCallback callback) {
        // The ScannerCenter factory is read on every call, so a factory set later applies only to
        // scans started after that.
        IStatisticsCallBackFactory statisticsCallBackFactory = ScannerCenter.getStatisticsCallBackFactory();
        if (statisticsCallBackFactory == null) return mStatisticsCallBackFactory.create(scanSetting.getTag(), callback);
        return statisticsCallBackFactory.create(scanSetting.getTag(), callback);
    }

    /**
     * 核心搜索停止方法，也就是结束这次搜索动作
     */
    @MainThread
    public void stop(ScanSetting scanSetting) {
        // Only forwards to the api, which decides whether this was the last active setting.
        this.api.stopScan(scanSetting);
    }

    @MainThread
    public void stopByTag(String tag) {
        this.api.stopScanByTag(tag);
    }


    /**
     * True only for a tag that the api reports as active. This Scanner keeps no state of its own.
     */
    public boolean isScanning(@NonNull String tag) {
        return this.api.isScanning(tag);
    }
}
