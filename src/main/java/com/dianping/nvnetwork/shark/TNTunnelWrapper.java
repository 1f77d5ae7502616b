/*
 * Wraps a tunnel to time requests and report how long it took to become connected. start() stamps
 * the start time once; send() records each request's gap since that stamp.
 * onSendSelectConnection() marks whether 0-RTT applies before a connection is chosen. The first
 * connected state change after a stamped start sends a ready report through Monitor and clears the
 * stamp, so later changes report nothing until start() stamps again.
 */
package com.dianping.nvnetwork.shark;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.dianping.nvnetwork.InnerStatusHelper;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.NVGlobalConfig;
import com.dianping.nvnetwork.TNRequest;
import com.dianping.nvnetwork.TNTunnelConfig;
import com.dianping.nvnetwork.tnold.TNBaseConnection;
import com.dianping.nvnetwork.tnold.TNTunnel;
import com.dianping.nvtunnelkit.ext.Monitor;
import com.dianping.nvtunnelkit.kit.AddressDelegate;
import com.dianping.nvtunnelkit.kit.TunnelConfig;
import com.dianping.nvtunnelkit.utils.Utils;

import org.json.JSONObject;

public class TNTunnelWrapper<C extends TNBaseConnection> extends TNTunnel<C> {

    /**
     * Elapsed-realtime stamp of the start still waiting for its ready report; 0 means none is
     * pending, which gates both start() and the report.
     */
    private long startFirstTimeTamp;
    /**
     * Sent as "rc" before it is incremented, so the first ready report carries 0.
     */
    private int readyCount = 0;
    /**
     * Start time used by send() for the request start gap; unlike the pending stamp, a report or
     * close() does not clear it.
     */
    private long startTimeTamp;
    private String tunnelName;
    private String abTestFlag;
    private boolean tunnelReportEnable;

    public TNTunnelWrapper(Context context, TNTunnelConfig config, TunnelConfig aConfig, AddressDelegate addressDelegate) {
        super(context, config, aConfig, addressDelegate);
        this.tunnelName = aConfig.getTunnelName();
        abTestFlag = NVGlobalConfig.instance().getAbTestFlag();
        tunnelReportEnable = NVGlobalConfig.instance().isTunnelReportEnable();
    }

    @Override
    public void start() {
        super.start();
        // Only the first start() since the last report or close() stamps, so the cost covers the
        // whole wait rather than just the latest start().
        if (startFirstTimeTamp == 0) {
            startFirstTimeTamp = SystemClock.elapsedRealtime();
            startTimeTamp = SystemClock.elapsedRealtime();
        }
    }


    @Override
    public void send(TNRequest request) {
        super.send(request);

        // Milliseconds from the last stamped start to this send, e.g. start at 10000 and send at
        // 10250 gives 250; before any start() the stamp is 0 and the gap is the whole elapsed
        // realtime.
        int delay = (int) (SystemClock.elapsedRealtime() - startTimeTamp);
        InnerStatusHelper.InnerStatus innerStatus = InnerStatusHelper.status(request.id);
        innerStatus.requestStartGap(delay);
    }

    @Override
    public C onSendSelectConnection(TNRequest request) {
        InnerStatusHelper.InnerStatus innerStatus = InnerStatusHelper.status(request.id);
        // Flag is 1 only when no connection exists yet and the request allows 0-RTT; it is
        // recorded before the parent picks a connection, so it reflects the state before
        // selection.
        if (getINvConnectionManager().getNvConnections().isEmpty() && request.isEnable0Rtt) {
            innerStatus.quic0RttEnable(1);
        } else {
            innerStatus.quic0RttEnable(0);
        }
        return super.onSendSelectConnection(request);
    }

    @Override
    public void onTunnelStateChanged(boolean isConnected) {
        super.onTunnelStateChanged(isConnected);
        // Reports only the first connection after a stamped start, and only if reporting was
        // enabled when this wrapper was built.
        if (isConnected && startFirstTimeTamp > 0 && tunnelReportEnable) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("ab",abTestFlag);
                jsonObject.put("ty","ti");
                jsonObject.put("rc",readyCount++);

                String extra = jsonObject.toString();

                // E.g. first start at 5000 ms and connected at 5800 ms gives cost 800.
                int cost = (int) (SystemClock.elapsedRealtime() - startFirstTimeTamp);
                Monitor.getInstance().pvShark(
                        0,
                        "tunnel_" + tunnelName + "_ready",
                        0,
                        0,
                        0,
                        0,
                        200,
                        0,
                        0,
                        cost, null, null, 100, null, null, null, null, null, null, null,
                        Utils.assembleABInfo(abTestFlag, extra));
                // Clearing the stamp stops later state changes from reporting again until start()
                // stamps anew.
                startFirstTimeTamp = 0;
                if (NVGlobal.debug()) {
                    Log.d("TNTunnelWrapper", "tunnelName: " + tunnelName + " readyCount: " + readyCount + " cost: " + cost);
                }
            } catch (Exception e) {

            }

        }
    }

    @Override
    public void close() {
        super.close();
        // A start() after close() then stamps a fresh time instead of keeping the old one.
        startFirstTimeTamp = 0;
    }
}
