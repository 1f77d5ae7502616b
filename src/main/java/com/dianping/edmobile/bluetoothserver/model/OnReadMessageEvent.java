/*
 * Immutable payload. message is the UTF-8 text that came before an end tag, with the tag removed;
 * device is the link's remote peer.
 */
package com.dianping.edmobile.bluetoothserver.model;

import com.dianping.edmobile.bluetoothserver.BluetoothServerDevice;

/**
 * Posted on EventBus by BluetoothChatService for each whole message read.
 */
public class OnReadMessageEvent {
    private final BluetoothServerDevice device;
    private final String message;

    public OnReadMessageEvent(BluetoothServerDevice device, String message) {
        this.device = device;
        this.message = message;
    }

    public BluetoothServerDevice getDevice() {
        return device;
    }

    public String getMessage() {
        return message;
    }
}
