package com.sankuai.meituan.retrofit2.raw;

/**
 * A web socket channel; INetFactory names its factory.
 */
public interface WebSocket {
    interface Factory {
    }
}
