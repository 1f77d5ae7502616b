/*
 * Sends tagged info and error messages to PrinterLog under "NovaCodeLog" and, when one is
 * registered, to a single static BluetoothLogListener with this class as the source. Setting a
 * listener replaces the previous one, and setting null stops the forwarding.
 */
package com.dianping.edmobile.bluetoothserver;

import com.dianping.edmobile.bluetoothserver.utils.PrinterLog;

public class BluetoothServerLog {
    public static BluetoothLogListener codeLogListener;

    public static void i(String tag, String msg) {
        PrinterLog.d("NovaCodeLog", "NovaCodeLog : " + tag + " " + msg);
        if (codeLogListener != null) {
            codeLogListener.i(BluetoothServerLog.class, tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        PrinterLog.d("NovaCodeLog", "NovaCodeLog e : " + tag + " " + msg);
        if (codeLogListener != null) {
            codeLogListener.e(BluetoothServerLog.class, tag, msg);
        }
    }

    public static void setCodeLogListener(BluetoothLogListener listener) {
        codeLogListener = listener;
    }

    public interface BluetoothLogListener {
        void i(Class clazz, String tag, String message);

        void e(Class clazz, String tag, String message);
    }
}
