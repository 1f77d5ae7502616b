/*
 * Holds a keep-alive status string; CONNECTED and DISCONNECTED are the two values defined for it.
 */
package com.dianping.znct.holy.dckeepalive;

/**
 * @Description 保活事件：被保活的状态变化
 */

public class KeepAliveEvent {

    public static final String CONNECTED = "event_alive";
    public static final String DISCONNECTED = "event_dead";
    public String aliveStatus;

    public KeepAliveEvent(String aliveStatus) {
        this.aliveStatus = aliveStatus;
    }
}
