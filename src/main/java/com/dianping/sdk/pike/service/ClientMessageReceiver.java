package com.dianping.sdk.pike.service;

import com.dianping.sdk.pike.message.PikeRecvMessage;

import java.util.List;

/**
 * 业务侧注册的消息接收Receiver
 *
 */
public interface ClientMessageReceiver {

    /**
     * 普通消息列表处理
     */
    void onMessageReceived(List<PikeRecvMessage> messages);

    /**
     * rpush 消息处理
     */
    void onRrpcMessageReceived(List<PikeRecvMessage> messages);

}
