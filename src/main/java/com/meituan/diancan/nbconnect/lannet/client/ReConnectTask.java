/*
 * Repeating Runnable that asks NettyClient to connect to the device's remote address and port,
 * then posts itself again after the reconnect interval until the attempt limit is reached.
 */
package com.meituan.diancan.nbconnect.lannet.client;

import android.os.Handler;

import com.meituan.diancan.nbconnect.core.BaseDevice;
import com.meituan.diancan.nbconnect.core.Config;
import com.meituan.diancan.nbconnect.core.NBLog;

/**
 * 断线重连: 每 getReConnectTimeInterval 重连一次, 直到收到心跳 (ClientMsgHandler 取消本任务)
 * 或次数用完 (getReConnectTimes, 0 为不限)
 */
class ReConnectTask implements Runnable {
    private final BaseDevice device;
    private final Handler handler;
    private final Config config;
    private int times;

    ReConnectTask(BaseDevice device, Handler handler, Config config) {
        this.device = device;
        this.handler = handler;
        this.config = config;
    }

    @Override
    public void run() {
        // times counts attempts and is never reset: with a limit of 3, runs one to three connect
        // and the fourth logs and stops.
        if (config.getReConnectTimes() != 0 && times >= config.getReConnectTimes()) {
            NBLog.getInstance().d("重连次数用完", device.getRemoteAddress());
            return;
        }
        times++;
        NettyClient.getInstance().connect(device.getRemoteAddress(), device.getPort());
        // Reposted whether or not the connect worked; the task stops after a success only if its
        // Handler callback is removed.
        handler.postDelayed(this, config.getReConnectTimeInterval());
    }
}
