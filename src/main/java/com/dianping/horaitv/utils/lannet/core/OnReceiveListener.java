/*
 * Callback that is handed a received Message to handle.
 */
package com.dianping.horaitv.utils.lannet.core;

import com.dianping.horaitv.utils.lannet.data.Message;

public interface OnReceiveListener {

    void handleReceive(Message message);
}
