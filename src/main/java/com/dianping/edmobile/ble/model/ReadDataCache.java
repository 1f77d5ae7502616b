/*
 * Reassembles text that arrives in pieces into whole messages ended by CONNECTION_END_STR. Each
 * completed message goes to the registered listener, and any trailing partial text is kept until
 * more arrives.
 */
package com.dianping.edmobile.ble.model;

import android.bluetooth.BluetoothDevice;

public class ReadDataCache {
    public final static String CONNECTION_END_STR = "[connection_end]";
    private String processingData = "";

    private ReadDataListener onReadDataListener;

    /**
     * Example: a buffer of "x" plus a chunk of "y[connection_end]z" gives the listener "xy" and
     * leaves "z". Several delimiters in one chunk give several callbacks in order. Completed
     * messages are still cut from the buffer when no listener is set.
     */
    public synchronized void append(BluetoothDevice bluetoothDevice, String data) {
        processingData += data;
        int index;
        while (-1 != (index = processingData.indexOf(CONNECTION_END_STR))) {
            String s = processingData.substring(0, index);
            if (null != onReadDataListener) {
                onReadDataListener.onReadData(bluetoothDevice, s);
            }
            processingData = processingData.substring(CONNECTION_END_STR.length() + s.length());
        }
    }

    public synchronized void clear() {
        processingData = "";
    }

    public void setOnReadDataListener(ReadDataListener onPrepareData) {
        this.onReadDataListener = onPrepareData;
    }

    public interface ReadDataListener {
        void onReadData(BluetoothDevice bluetoothDevice, String data);
    }
}
