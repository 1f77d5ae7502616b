/*
 * Loads the native mquic library once, when the class initializes, and records whether that
 * worked. Most native-facing entry points check that flag first, so a failed load gives a no-op,
 * the unchanged config or null instead of a crash. The two flags are static and shared by the
 * whole process. The load flag is set only by the static block, while the version flag starts true
 * and is cleared by the socket code when version negotiation fails. MQuicConfig.quicClientV2Enable
 * chooses between the V2 native client and the older one for config, switches, 0-RTT checks and
 * socket creation.
 */
package com.sankuai.meituan.mquic;

import android.os.SystemClock;

import com.dianping.nvtunnelkit.conn.ConnectionConfig;
import com.dianping.nvtunnelkit.core.HandlerThreadPool;
import com.dianping.nvtunnelkit.ext.Monitor;
import com.dianping.nvtunnelkit.kit.SocketKitDelegate;
import com.dianping.nvtunnelkit.logger.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 对 MQUIC 的模块能力进行管理
 */
public class MQuicManager {

    private static final String TAG = "MQuicManager";

    // 收到 version negotiation 错误时置为 false
    private static AtomicBoolean sQuicVersionOk = new AtomicBoolean(true);

    /**
     * Becomes true only after System.loadLibrary returns normally, and nothing sets it back to
     * false.
     */
    private static final AtomicBoolean sQuicLoadedOk = new AtomicBoolean(false);

    static {
        try {
            // elapsedRealtime is monotonic, so the load duration reported under code 300 is not
            // affected by wall-clock changes.
            long startTime = SystemClock.elapsedRealtime();
            //load mquic
            System.loadLibrary("mquic");
            long endTime = SystemClock.elapsedRealtime();
            // Set only after loadLibrary has returned, so a throwing load leaves the flag false.
            sQuicLoadedOk.set(true);
            Monitor.getInstance().pv4(0L, "mquic_load", 0, 5, 300, 10, 10, (int) (endTime - startTime), "", "", 100);
        } catch (Throwable e) {
            if (Logger.isLoggable()) {
                e.printStackTrace();
            }
            Monitor.getInstance().pv4(0L, "mquic_load", 0, 5,
                    101, 10, 10, 10, "", Logger.getStackTraceString(e), 100);
        }
    }

    /**
     * 设置 quic 版本是否可用
     *
     * @param ok 是否可用
     */
    public static void setQuicVersionOk(boolean ok) {
        sQuicVersionOk.set(ok);
    }

    public static boolean isQuicVersionOk() {
        return sQuicVersionOk.get();
    }

    public static boolean isQuicLoadedOk() {
        return sQuicLoadedOk.get();
    }

    /**
     * 设置是否允许打印库内部的日志
     *
     * @param enable 是否开启
     */
    public static void debug(boolean enable) {
        if (!isQuicLoadedOk()) {
            Logger.shark(TAG, "debug, quic not loaded.");
            return;
        }
        QuicLogger.LOG_DEBUG = enable;
    }

    /**
     * 配置修改 read 的运行模式成 ConnectionConfig.ReadMode.BLOCKING
     *
     * @param connectionConfig connect config
     * @return config
     */
    public static ConnectionConfig transform(ConnectionConfig connectionConfig) {
        if (!isQuicLoadedOk()) {
            Logger.shark(TAG, "transform, quic not loaded.");
            return connectionConfig;
        }
        // Returns a new config from a copied builder with only the read mode changed; when the
        // library is not loaded, the caller's own instance comes back untouched.
        ConnectionConfig.Builder builder = connectionConfig.newBuilder();
        builder.readMode(ConnectionConfig.ReadMode.BLOCKING);
        return builder.build();
    }

    /**
     * 创建 socket 的代理实现
     * @return socket 代理，quic 未加载时为 null
     */
    public static SocketKitDelegate quicSocket() {
        if (!isQuicLoadedOk()) {
            Logger.shark(TAG, "quicSocket, quic not loaded.");
            return null;
        }
        // quicClientV2Enable is checked first, so if both flags are set the Cid implementation
        // wins over the V2 one.
        if (MQuicConfig.quicClientV2Enable) {
            return new MQuicSocketImplCid();
        }else if (MQuicConfig.quicImplV2Enable){
            return new MquicSocketImplV2();
        }else {
            return new MQuicSocketImpl();
        }
    }

    /**
     * 初始化 quic 的线程池
     */
    public static void initQuicThreadPool(int size, boolean flag) {
        // Unlike the other setters, this does not check the load flag.
        HandlerThreadPool.Factory.init("mquic_read_v2", size, flag);
    }

    public static void setQuicConfig(MQuicConfig config) {
        if (!isQuicLoadedOk()) {
            Logger.shark(TAG, "setQuicConfig, quic not loaded.");
            return;
        }
        // The native config call is timed and reported as mquic_set_config with code 200.
        long startTime = SystemClock.elapsedRealtime();
        if (MQuicConfig.quicClientV2Enable) {
            MQuicAsyncClientV2.nativeSetConfigV2(config);
        } else {
            MQuicAsyncClient.nativeSetConfig(config);
        }
        long endTime = SystemClock.elapsedRealtime();
        Monitor.getInstance().pv4(0L, "mquic_set_config", 0, 5, 200, 10, 10, (int) (endTime - startTime), "", "", 100);
    }

    /**
     * 设置一些开关的 flag
     */
    public static void setQuicSwitch(int eventType, int flag) {
        if (!isQuicLoadedOk()) {
            Logger.shark(TAG, "setQuicSwitch, quic not loaded.");
            return;
        }
        if (MQuicConfig.quicClientV2Enable) {
            MQuicAsyncClientV2.nativeSetSwitchV2(eventType, flag);
        } else {
            MQuicAsyncClient.nativeSetSwitch(eventType, flag);
        }
    }

    public static boolean is0rttCompliant() {
        // This does not check isQuicLoadedOk before calling into the client class.
        if (MQuicConfig.quicClientV2Enable) {
            return MQuicAsyncClientV2.is0rttCompliant();
        } else {
            return MQuicAsyncClient.is0rttCompliant();
        }
    }
}
