/*
 * Package-internal callback that receives a new network status together with the data snapshot
 * behind it.
 */
package com.dianping.nvnetwork.shark.monitor;

interface OnInternalNetStatusListener {

    void onChange(NetMonitorStatus status, NetStatusData data);

}
