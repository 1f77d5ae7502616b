package com.dianping.sdk.pike.message;

import java.util.List;

/**
 * Gets the messages pushed to a client's business id.
 */
public interface MessageReceiver {
    void onMessageReceived(List<PikeRecvMessage> messages);
}
