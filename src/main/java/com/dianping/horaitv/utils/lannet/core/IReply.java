/*
 * Contract for writing an index, code and text reply back to a client.
 */
package com.dianping.horaitv.utils.lannet.core;

/**
 * Datagram 接口
 */

public interface IReply {

    void replyClient(int index, int code, String data);

}
