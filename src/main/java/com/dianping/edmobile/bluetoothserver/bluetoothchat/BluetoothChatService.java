/*
 * Each instance holds one RFCOMM link in a single socket field, guarded by its own lock. start
 * listens and connect dials out; both hand the new socket to connected, which runs on the
 * background thread that obtained it. That thread reads until the link ends, then clears state
 * unless another call has replaced the socket, and with autoDisconnect it listens again. State
 * changes, whole messages read and successful writes are all posted on EventBus. write sends raw
 * bytes from the caller's thread.
 */
package com.dianping.edmobile.bluetoothserver.bluetoothchat;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import com.dianping.edmobile.bluetoothserver.BluetoothServerDevice;
import com.dianping.edmobile.bluetoothserver.BluetoothServerLog;
import com.dianping.edmobile.bluetoothserver.listener.BluetoothServerCallback;
import com.dianping.edmobile.bluetoothserver.model.OnReadMessageEvent;
import com.dianping.edmobile.bluetoothserver.model.OnSendMessageEvent;
import com.dianping.edmobile.bluetoothserver.model.OnStateChangeEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

/**
 * One RFCOMM link of the Bluetooth server: listens (start) or connects out (connect), then reads
 * the stream, cuts it at the end tag and posts each whole message as an OnReadMessageEvent.
 */
@SuppressLint("MissingPermission")
public class BluetoothChatService {
    public static final int STATE_NONE = 0;
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTED = 2;
    public static final int STATE_CONNECTING = 3;

    private static final String NAME = "BluetoothChatService";
    /**
     * Both the listening service record and outgoing sockets use this UUID, so both ends must
     * agree on it.
     */
    private static final UUID SERIAL_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final Charset UTF8 = Charset.forName("utf-8");

    private final String endTag;
    private boolean autoDisconnect;
    private int state = STATE_NONE;
    private BluetoothServerSocket serverSocket;
    private BluetoothSocket socket;
    private BluetoothServerDevice connectedDevice;

    public BluetoothChatService(String endTag) {
        this.endTag = endTag;
    }

    /** With autoDisconnect a lost link is closed and the service listens again. */
    public void setAutoDisconnect(boolean autoDisconnect) {
        this.autoDisconnect = autoDisconnect;
    }

    public synchronized int getState() {
        return state;
    }

    private synchronized void setState(int state) {
        this.state = state;
        // Posted while the lock is held, so subscribers using EventBus's default posting mode run
        // here, inside the lock.
        EventBus.getDefault().post(new OnStateChangeEvent(state));
    }

    public synchronized boolean hasConnectedDevice() {
        return state == STATE_CONNECTED && connectedDevice != null;
    }

    public synchronized BluetoothServerDevice getConnectedDevice() {
        return state == STATE_CONNECTED ? connectedDevice : null;
    }

    /** Waits for one incoming link. */
    public synchronized void start() {
        // Any current listener or link is closed first. The old reader thread then finds its
        // socket replaced and exits quietly.
        closeAll();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Without a Bluetooth adapter, or if listening fails below, it returns without posting any
        // state.
        if (adapter == null) {
            return;
        }
        try {
            serverSocket = adapter.listenUsingRfcommWithServiceRecord(NAME, SERIAL_UUID);
        } catch (IOException | SecurityException e) {
            BluetoothServerLog.e(NAME, "listen failed " + e.getMessage());
            return;
        }
        setState(STATE_LISTEN);
        // The accept thread keeps its own reference. A later closeAll closes this socket, which
        // makes accept throw and ends the thread.
        final BluetoothServerSocket listening = serverSocket;
        new Thread(() -> {
            try {
                BluetoothSocket accepted = listening.accept();
                // Only one link is accepted per start: connected closes the server socket, and
                // this thread goes on to read that link.
                connected(accepted, null);
            } catch (IOException e) {
                BluetoothServerLog.i(NAME, "accept ended " + e.getMessage());
            }
        }, NAME + "-accept").start();
    }

    public void connect(BluetoothServerDevice device, boolean secure, BluetoothServerCallback callback) {
        synchronized (this) {
            closeAll();
            setState(STATE_CONNECTING);
        }
        new Thread(() -> {
            BluetoothSocket s = null;
            try {
                s = secure
                        ? device.getBluetoothDeivce().createRfcommSocketToServiceRecord(SERIAL_UUID)
                        : device.getBluetoothDeivce().createInsecureRfcommSocketToServiceRecord(SERIAL_UUID);
                s.connect();
                connected(s, callback);
            } catch (IOException | RuntimeException e) {
                // The half-made socket is closed and the state reset. The msg given to the
                // callback is the exception's message and may be null.
                if (s != null) {
                    try {
                        s.close();
                    } catch (IOException ignored) {
                    }
                }
                setState(STATE_NONE);
                if (callback != null) {
                    callback.onConnectFailed(device, e.getMessage());
                }
            }
        }, NAME + "-connect").start();
    }

    private void connected(BluetoothSocket s, BluetoothServerCallback callback) throws IOException {
        InputStream in = s.getInputStream();
        BluetoothServerDevice device = new BluetoothServerDevice(s.getRemoteDevice());
        synchronized (this) {
            closeServerSocket();
            socket = s;
            connectedDevice = device;
            setState(STATE_CONNECTED);
        }
        if (callback != null) {
            callback.onConnectSuccess(device);
        }
        try {
            read(in, device);
        } catch (IOException e) {
            BluetoothServerLog.i(NAME, "connection lost " + e.getMessage());
        }
        synchronized (this) {
            // Another start, connect or stop has already closed or replaced this socket. Returning
            // keeps this thread from closing the new link or posting NONE over it. For example,
            // stop sets socket to null, so s differs and the thread simply ends.
            if (socket != s) {
                return;
            }
            closeAll();
            setState(STATE_NONE);
        }
        // Runs after the lock is released; start takes the lock itself and begins listening anew.
        if (autoDisconnect) {
            start();
        }
    }

    private void read(InputStream in, BluetoothServerDevice device) throws IOException {
        StringBuilder pending = new StringBuilder();
        // The reader decodes UTF-8 across chunk borders, so a character split between two reads
        // still arrives whole.
        InputStreamReader reader = new InputStreamReader(in, UTF8);
        char[] buffer = new char[1024];
        int n;
        while ((n = reader.read(buffer)) != -1) {
            pending.append(buffer, 0, n);
            int end;
            // Example with end tag "$$": chunks "ab$" then "$cd$$" post "ab" and then "cd",
            // leaving pending empty. Text after the last tag is never posted once the stream ends.
            while ((end = pending.indexOf(endTag)) >= 0) {
                String message = pending.substring(0, end);
                pending.delete(0, end + endTag.length());
                EventBus.getDefault().post(new OnReadMessageEvent(device, message));
            }
        }
    }

    public void write(byte[] out) {
        BluetoothSocket s;
        BluetoothServerDevice device;
        // The socket is copied under the lock and written outside it, so a slow write doesn't
        // block getState or stop. When no link is connected, the bytes are dropped without notice.
        synchronized (this) {
            if (state != STATE_CONNECTED) {
                return;
            }
            s = socket;
            device = connectedDevice;
        }
        try {
            OutputStream os = s.getOutputStream();
            os.write(out);
            os.flush();
            // Posted only after flush returns. A failed write is only logged and leaves the state
            // unchanged.
            EventBus.getDefault().post(new OnSendMessageEvent(device, new String(out, UTF8)));
        } catch (IOException e) {
            BluetoothServerLog.e(NAME, "write failed " + e.getMessage());
        }
    }

    public synchronized void stop() {
        closeAll();
        setState(STATE_NONE);
    }

    private void closeServerSocket() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException ignored) {
            }
            serverSocket = null;
        }
    }

    /**
     * Every caller holds the lock. Close errors are ignored and each field is cleared, but state
     * is left for the caller to set.
     */
    private void closeAll() {
        closeServerSocket();
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            socket = null;
        }
        connectedDevice = null;
    }
}
