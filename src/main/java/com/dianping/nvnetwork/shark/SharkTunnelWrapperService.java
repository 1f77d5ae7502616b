/*
 * Sends each request through one of two lazily created SharkTunnelService instances: a QUIC tunnel
 * for requests marked QUIC-only, and a TCP one for all other requests, including a null request.
 * Each service is created once under double-checked locking on the class object, using the
 * volatile fields. Before any QUIC service is built, setQuicConfig copies every QUIC tuning value
 * from NVGlobalConfig into the MQuic library. On the TCP path, the QUIC service can also be
 * created and warmed up early when the config and the device allow it. The status and RTT queries
 * pass a null request, so they always reach the TCP service.
 */
package com.dianping.nvnetwork.shark;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.NVGlobalConfig;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.http.RxHttpService;
import com.dianping.nvnetwork.util.UtilTool;
import com.dianping.nvtunnelkit.kit.NvTunnelCoreBaseAdapter;
import com.dianping.nvtunnelkit.utils.StringUtils;
import com.sankuai.meituan.mquic.MQuicConfig;
import com.sankuai.meituan.mquic.MQuicManager;

import rx.Observable;

public class SharkTunnelWrapperService implements RxHttpService {
    private final NVGlobalConfig nvGlobalConfig;
    private final Context context;
    /**
     * Set either when the first QUIC-only request arrives or by the early start on the TCP path.
     * It is volatile so the unlocked null check never sees a partly built instance.
     */
    private volatile SharkTunnelService sharkQuicService;
    private volatile SharkTunnelService sharkTcpOldService;
    /**
     * Serves every request that is not QUIC-only, and every null request.
     */
    private volatile SharkTunnelService sharkTcpOldServiceOpt;

    /**
     * The NVGlobalConfig singleton is kept here for setQuicConfig, though some lines there call
     * instance() again.
     */
    public SharkTunnelWrapperService(Context context) {
        this.context = context;
        nvGlobalConfig = NVGlobalConfig.instance();
    }

    /**
     * The service is chosen again on each call, so the first call of each kind pays the cost of
     * creating its service.
     */
    @Override
    public Observable<Response> exec(Request rawCall) {
        SharkTunnelService service = selectAndGetService(rawCall);
        return service.exec(rawCall);
    }

    private boolean useSharkOld() {
        return true;
    }

    /**
     * A request with isOnlyQuic() true returns the QUIC service. A request with isOnlyQuic()
     * false, or a null request, returns the TCP service after the early QUIC start may have run.
     */
    private SharkTunnelService selectAndGetService(Request request) {
        if (request != null && request.isOnlyQuic()) {
            if (sharkQuicService == null) {
                synchronized (SharkTunnelWrapperService.class) {
                    // Checked again under the lock because another thread may have created the
                    // service after the first check. Without this check, setQuicConfig would run
                    // twice and two services would be built.
                    if (sharkQuicService == null) {
                        // Runs before the constructor, so the MQuic library already holds the
                        // current config when the service is created.
                        setQuicConfig();
                        sharkQuicService = new SharkTunnelService(context, SharkTunnelService.UseType.QUIC);
                        if (NVGlobal.debug()) {
                            Log.d("tunnelInit", "quic tunnel normal init");
                        }
                    }
                }
            }
            return sharkQuicService;
        }
        // Pre-start the QUIC tunnel when enabled and supported, while still serving over TCP
        if (sharkQuicService == null &&
                NVGlobalConfig.instance().isQuicPreStartQUICTunnel() &&
                NVGlobalConfig.instance().isQuicGlobalEnable() &&
                UtilTool.is64Bit() &&
                (Build.VERSION.SDK_INT >= NVGlobalConfig.instance().getQuicRequiredVersion())
                && MQuicManager.isQuicLoadedOk()) {
            // All six conditions must hold. For example, on a 32-bit device this block is skipped,
            // and the QUIC service stays null until a QUIC-only request arrives.
            synchronized (SharkTunnelWrapperService.class) {
                if (sharkQuicService == null) {
                    setQuicConfig();
                    sharkQuicService = new SharkTunnelService(context, SharkTunnelService.UseType.QUIC);
                    // Only the early-start path calls prepareTunnel here. The on-demand path above
                    // leaves warming to the service's own use.
                    sharkQuicService.prepareTunnel();
                    if (NVGlobal.debug()) {
                        Log.d("tunnelInit", "quic tunnel advanced init");
                    }
                }
            }
        }
        // Created whether or not the QUIC service exists. It shares the class lock with QUIC
        // creation, so both kinds of creation run one at a time.
        if (sharkTcpOldServiceOpt == null) {
            synchronized (SharkTunnelWrapperService.class) {
                if (sharkTcpOldServiceOpt == null) {
                    sharkTcpOldServiceOpt = new SharkTunnelService(context, SharkTunnelService.UseType.TCP_OLD);
                }
            }
        }

        return sharkTcpOldServiceOpt;
    }

    /**
     * Builds a new MQuicConfig and fills its transport, congestion and client sections, then sets
     * the static fields. It then optionally starts the thread pool, applies the config, and
     * finally sets the numeric switches.
     */
    private void setQuicConfig() {

        MQuicConfig config = new MQuicConfig();
        MQuicConfig.TransportConfig transportConfig = config.getTransportConfig();
        transportConfig.setActive_connection_id_limit_(nvGlobalConfig.getQuicActiveConnectionIDLimit());
        transportConfig.setDisable_active_migration_(nvGlobalConfig.getQuicDisableActiveMigration());
        transportConfig.setInitial_max_data_(nvGlobalConfig.getQuicInitialMaxData());
        transportConfig.setMax_ack_delay_(nvGlobalConfig.getQuicMaxAckDelay());
        transportConfig.setMax_idle_timeout_(nvGlobalConfig.getQuicMaxIdleTimeout());
        transportConfig.setInitial_max_stream_data_bidi_local_(nvGlobalConfig.getQuicMaxStreamDataBidiLocal());
        transportConfig.setInitial_max_streams_bidi_(nvGlobalConfig.getQuicMaxStreamsBidi());
        transportConfig.setEnable_0_rtt_(NVGlobalConfig.instance().isQuicEnable0RTT());

        MQuicConfig.CongestionConfig congestionConfig = config.getCongestionConfig();
        congestionConfig.setAck_thresh_(nvGlobalConfig.getQuicAckThresh());
        congestionConfig.setCc_algo_(nvGlobalConfig.getQuicCcAlgo());
        congestionConfig.setInit_cwnd_(nvGlobalConfig.getQuicInitCWnd());
        congestionConfig.setInitial_rtt_(nvGlobalConfig.getQuicInitialRTT());
        congestionConfig.setMax_udp_payload_size_(nvGlobalConfig.getQuicMaxUDPPayloadSize());
        congestionConfig.setUse_adaptive_reorder_threshold_(nvGlobalConfig.getQuicUseAdaptiveReorderThreshold());
        congestionConfig.setUse_app_limit_(nvGlobalConfig.getQuicUseAppLimit());
        congestionConfig.setUse_dynamic_switch_cc_algo_(nvGlobalConfig.getQuicUseDynamicSwitchCcAlgo());
        congestionConfig.setUse_min_rtt_expire(nvGlobalConfig.getQuicUseMinRttExpire());


        MQuicConfig.ClientCustomConfig clientCustomConfig = config.getClientCustomConfig();
        clientCustomConfig.setMax_write_pkt_cnt_(nvGlobalConfig.getQuicMaxWritePktCount());
        clientCustomConfig.setEnable_jni_opt_(nvGlobalConfig.getQuicEnableJNIOpt());
        clientCustomConfig.setEnable_report_connect_errno_(nvGlobalConfig.getQuicEnableReportConnectErrno());
        clientCustomConfig.setConnect_retry_count_(nvGlobalConfig.getQuicConnectRetryCount());
        clientCustomConfig.setConnect_retry_interval_(nvGlobalConfig.getQuicConnectRetryInterval());
        clientCustomConfig.setEnable_log_send_errno_(nvGlobalConfig.isQuicEnableLogSendErrno());
        clientCustomConfig.setEnable_report_connect_trace_(nvGlobalConfig.isQuicEnableReportConnectTrace());
        clientCustomConfig.setEnable_write_log_(nvGlobalConfig.isQuicEnableWriteLog());
        clientCustomConfig.setCwnd_init_open_(nvGlobalConfig.getQuicCwndInitOpen());
        clientCustomConfig.setPto_ratio_(nvGlobalConfig.getQuicPtoRatio());
        clientCustomConfig.setDisable_clear_cid_(nvGlobalConfig.getQuicDisableClearCid());
        clientCustomConfig.setServer_abtest_(nvGlobalConfig.getQuicServerAbtest());

        clientCustomConfig.setEnable_free_ECC_(nvGlobalConfig.isQuicEnableFreeECC());
        clientCustomConfig.setPsk_interval_(nvGlobalConfig.getQuicPskInterval());
        clientCustomConfig.setKeep_alive_interval_(nvGlobalConfig.getQuicKeepAliveInterval());

        try {
            // A null or empty flag gives index 0. A non-numeric flag makes parseInt throw; the
            // catch then skips only this setter, and the rest of the configuration still goes
            // ahead.
            clientCustomConfig.setAbtest_index_(StringUtils.isEmpty(nvGlobalConfig.getAbTestFlag()) ? 0 : Integer.parseInt(nvGlobalConfig.getAbTestFlag()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // globalSwitch
        MQuicConfig.switchSocketCb = nvGlobalConfig.isQuicSwitchSocketCb();
        MQuicConfig.loopNum = nvGlobalConfig.getQuicMultiLoop();
        MQuicConfig.quicImplV2Enable = nvGlobalConfig.isQuicImplV2Enable();
        MQuicConfig.quicClientV2Enable = nvGlobalConfig.isQuicClientV2Enable();

        if (nvGlobalConfig.isQuicImplV2Enable()) {
            // The thread pool is started only when the V2 implementation is on, and it is sized by
            // the configured connection count.
            MQuicManager.initQuicThreadPool(nvGlobalConfig.getQuicConnectionCount(), false);
        }
        // Applied after the static fields are set.
        MQuicManager.setQuicConfig(config);
        //动态开关统一走setQuicSwitch接口
        MQuicManager.setQuicSwitch(2002, nvGlobalConfig.getQuicDetailWaterfall());
        MQuicManager.setQuicSwitch(2003, nvGlobalConfig.getQuicDisableMutex());
        MQuicManager.setQuicSwitch(2005, nvGlobalConfig.getQuic0rttWriteMerge());
        MQuicManager.setQuicSwitch(2006, nvGlobalConfig.getQuicCopyCid());
        MQuicManager.setQuicSwitch(2007, nvGlobalConfig.getQuicEnable0RTTCombination());
        MQuicManager.setQuicSwitch(2008, nvGlobalConfig.getQuicDisable0RttFree());
        MQuicManager.setQuicSwitch(2009, nvGlobalConfig.getQuicEnableDeleteWeak());

        MQuicManager.setQuicSwitch(2110, nvGlobalConfig.getQuicDisablePacing());
        MQuicManager.setQuicSwitch(2300, nvGlobalConfig.getQuicDisableTransport());

    }

    /**
     * Uses the same selection rules, so a request that is not QUIC-only warms the TCP tunnel and
     * may also trigger the early QUIC start.
     */
    public void prepareTunnel(Request request) {
        selectAndGetService(request).prepareTunnel();
    }

    public NvTunnelCoreBaseAdapter getTNTunnel(Request request) {
        return selectAndGetService(request).getTNTunnel();
    }

    /**
     * The null request always selects the TCP service, so this status never reflects the QUIC
     * tunnel.
     */
    public int tunnelStatus() {
        return selectAndGetService(null).tunnelStatus();
    }

    /**
     * Any exception, including one thrown while creating the service, is mapped to
     * Integer.MAX_VALUE, so a failure reads as the slowest possible RTT.
     */
    public int tunnelBestConnRtt() {
        try {
            return selectAndGetService(null).tunnelBestConnRtt();
        } catch (Exception e) {
            return Integer.MAX_VALUE;
        }
    }
}
