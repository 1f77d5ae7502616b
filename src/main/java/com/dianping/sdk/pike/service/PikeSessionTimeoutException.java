/*
 * Checked exception that hands the timed-out session's Packet to the code that catches it.
 */
package com.dianping.sdk.pike.service;

import com.dianping.sdk.pike.packet.Packet;

public class PikeSessionTimeoutException extends Exception {

    public Packet packet;

    public PikeSessionTimeoutException(Packet packet) {
        this.packet = packet;
    }
}
