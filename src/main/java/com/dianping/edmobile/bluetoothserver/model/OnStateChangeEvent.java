package com.dianping.edmobile.bluetoothserver.model;

/**
 * Posted on EventBus when a BluetoothChatService changes state (BluetoothChatService.STATE_*).
 */
public class OnStateChangeEvent {
    private final int state;

    public OnStateChangeEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
