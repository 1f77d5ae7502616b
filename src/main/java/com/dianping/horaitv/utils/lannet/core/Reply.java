/*
 * Replies over a held Netty channel by wrapping the index, code and data in a Message and writing
 * and flushing it. The call is silently dropped while the channel is null or inactive.
 */
package com.dianping.horaitv.utils.lannet.core;

import com.dianping.horaitv.utils.lannet.data.Message;

import io.netty.channel.Channel;

/**
 * Reply datagram
 */

public class Reply implements IReply {
    Channel channel;

    public Reply(Channel channel) {
        this.channel = channel;
    }

    @Override
    public void replyClient(int index, int code, String data) {
        if (channel == null) {
            return;
        }
        if (!channel.isActive()) {
            return;
        }
        Message message = new Message(index, code, data);
        channel.writeAndFlush(message);
    }
}
