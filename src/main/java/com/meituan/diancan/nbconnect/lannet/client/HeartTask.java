/*
 * Sends the client heartbeat over a LAN channel as a self-rescheduling Runnable. Each run builds
 * the JSON body from Config and the device's local address, sends it with apiVersion 1 and index
 * 0, and posts itself on the same Handler again after the heartbeat interval. The chain stops as
 * soon as a run finds no active channel, so it has to be posted again after a reconnect.
 */
package com.meituan.diancan.nbconnect.lannet.client;

import android.os.Handler;

import com.meituan.diancan.nbconnect.core.Config;
import com.meituan.diancan.nbconnect.core.Message;
import com.meituan.diancan.nbconnect.core.NBLog;
import com.meituan.diancan.nbconnect.lannet.netty.ChannelGroups;
import com.meituan.diancan.nbconnect.lannet.netty.NettyDevice;

import org.json.JSONObject;

/**
 * 客户端心跳: 每 getHeartBitTimeInterval 发一次 code 0,
 * 数据为 {"本机ip": {"uuid", "name", "clientIp", "startTime"}}
 */
class HeartTask implements Runnable {
    private NettyDevice device;
    private final Handler handler;
    private final Config config;

    HeartTask(NettyDevice device, Handler handler, Config config) {
        this.device = device;
        this.handler = handler;
        this.config = config;
    }

    /**
     * Swaps in the device that wraps a new channel, so the next run writes to that channel.
     */
    void setChannel(NettyDevice device) {
        this.device = device;
    }

    @Override
    public void run() {
        // Returns without reposting, which ends the heartbeat chain.
        if (device.getChannel() == null || !device.getChannel().isActive()) {
            return;
        }
        try {
            JSONObject client = new JSONObject();
            client.put("uuid", config.getUUID());
            client.put("name", config.getDeviceName());
            client.put("clientIp", device.getLocalAddress());
            client.put("startTime", System.currentTimeMillis());
            JSONObject body = new JSONObject();
            body.put(device.getLocalAddress(), client);
            ChannelGroups.send(device.getChannel(), new Message(1, 0, config.getHeartBitCode(), body.toString()));
        } catch (Throwable e) {
            NBLog.getInstance().e(e, "心跳发送失败");
        }
        // Reached even when building or sending failed, so one error does not stop the heartbeat.
        handler.postDelayed(this, config.getHeartBitTimeInterval());
    }
}
