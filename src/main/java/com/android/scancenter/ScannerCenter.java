package com.android.scancenter;

import android.content.Context;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.android.scancenter.scan.Scanner;
import com.android.scancenter.scan.api.BaseApiScanner;
import com.android.scancenter.scan.callback.BleScanCallback;
import com.android.scancenter.scan.setting.ScanSetting;
import com.android.scancenter.scan.statistics.IStatisticsCallBackFactory;

/**
 * 该方法的核心就是一个静态内部类
 * 该方法可以方便的调用 Scanner 对象的所有方法
 */
public class ScannerCenter {

    /**
     * Stays null until setStatisticCallBackFactory is called; Scanner then falls back to its own
     * default factory.
     */
    @Nullable
    private static IStatisticsCallBackFactory iStatisticsCallBackFactory;

    /**
     * 停止扫描方法
     * 框架核心
     * 单例模式，取出当前对象，停止扫描设置对应的搜素任务
     */
    @MainThread
    public static void stopLeScan(ScanSetting setting) {
        Holder.BLE_SCANNER.stop(setting);
    }

    /**
     * 按照唯一标签进行停止扫描
     * 如果一次性需要监听多种类型的设备 多次调用可能无法快速按照单扫描任务来进行停止
     * 可通过调用带有 tag 的扫描接口，取消对应的扫描任务
     *
     * 这个参数的用处上，主要是为了监听多个扫描设置，使用同一个 tag 进行监听
     * （当我们要为比如厂商 A 扩展多个特殊扫描设置时，可将这多个扫描设置设定为同一个 tag，那就可以方便的根据
     * 对应 tag 来取消对应 tag 指定的扫描设置监听而提升易用性）
     */
    @MainThread
    public static void stopLeScanByTag(String tag) {
        Holder.BLE_SCANNER.stopByTag(tag);
    }

    /**
     * 扫描核心方法
     * 单例模式，取出当前对象，处理扫描方法
     * <p>
     * param context 上下文对象
     * param scanSetting 扫描参数设置
     * param callBack 扫描回调对象
     */
    @MainThread
    public static void startLeScan(@NonNull Context context, ScanSetting scanSetting, BleScanCallback callBack) {
        Holder.BLE_SCANNER.startScan(context, scanSetting, callBack);
    }

    /**
     * 设置这次扫描的生命周期回调接口统计信息统计对象工厂类
     */
    @MainThread
    public static void setStatisticCallBackFactory(IStatisticsCallBackFactory factory) {
        iStatisticsCallBackFactory = factory;
    }

    /**
     * 指定 tag 的扫描任务是否正在进行
     *
     * @return true 表示正在扫描 false 表示处于空闲状态
     */
    public static boolean isScanning(@NonNull String callBackTag) {
        return Holder.BLE_SCANNER.isScanning(callBackTag);
    }

    @Nullable
    public static IStatisticsCallBackFactory getStatisticsCallBackFactory() {
        return iStatisticsCallBackFactory;
    }

    /**
     * 在内部声明一个静态内部类。ScannerCenter类被加载时，Holder类不会加载，所以不需要初始化BLE_SCANNER
     */
    private static class Holder {
        /**
         * Built on the first call to any static method here that touches Holder, and only once,
         * because the JVM initialises a class once. Building it also starts the scan
         * HandlerThread.
         */
        private static final Scanner BLE_SCANNER = BaseApiScanner.create().build();
    }

}
