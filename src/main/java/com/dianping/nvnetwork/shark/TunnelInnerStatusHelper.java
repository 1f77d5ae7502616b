/*
 * Turns per-layer progress events on a request into timing calls on that request's inner status
 * record, found by request id. Requests with an empty id are skipped. Start events are handled for
 * the kit, connect and write layers, and completion events for the kit, TLS and TN layers; any
 * other layer value does nothing. Neither method uses the connection argument.
 */
package com.dianping.nvnetwork.shark;

import com.dianping.nvnetwork.InnerStatusHelper;
import com.dianping.nvnetwork.TNRequest;
import com.dianping.nvnetwork.tnold.TNBaseConnection;
import com.dianping.nvtunnelkit.utils.StringUtils;

public class TunnelInnerStatusHelper {
    /**
     * Layer codes passed as the layer argument; each method acts only on the codes its own switch
     * lists, so the binary layer is never handled.
     */
    public static final byte LAYER_KIT = 0;
    public static final byte LAYER_TLS = 1;
    public static final byte LAYER_BINARY = 2;
    public static final byte LAYER_TN = 3;
    public static final byte LAYER_CONNECT = 4;
    public static final byte LAYER_WRITE = 5;

    public static <C extends TNBaseConnection>  void onProcessStart(TNRequest request, C connection, byte layer) {
        if (StringUtils.isEmpty(request.id)) {
            return;
        }

        InnerStatusHelper.InnerStatus innerStatus = InnerStatusHelper.status(request.id);

        switch (layer) {
            case LAYER_KIT:
                innerStatus.reqTcpWriteStart();
                break;
            case LAYER_CONNECT:
                innerStatus.reqConnectStart();
                break;
            case LAYER_WRITE:
                innerStatus.reqSocketWriteStart();
                break;
        }
    }

    /**
     * cost is passed through unchanged for each handled layer, while size is used only for the kit
     * layer.
     */
    public static <C extends TNBaseConnection>  void onProcessCompleted(TNRequest request, C connection, long cost, int size, byte layer) {
        if (StringUtils.isEmpty(request.id)) {
            return;
        }

        InnerStatusHelper.InnerStatus innerStatus = InnerStatusHelper.status(request.id);

        switch (layer) {
            case LAYER_KIT:
                innerStatus.reqTcpWriteCompleted(cost, size);
                break;
            case LAYER_TLS:
                innerStatus.reqEncryptCompleted(cost);
                break;
            case LAYER_TN:
                innerStatus.reqCompressCompleted(cost);
                break;
        }
    }
}
