package com.dianping.edmobile.ble;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import com.dianping.edmobile.ble.bleservice.BleService;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Under Robolectric the TV's RFCOMM server listens on a shadow socket that no program outside the
 * JVM can reach. This connects a POS device to it: {@link #connect()} for tests, and
 * {@link #serve(int)} for the start host, which turns each TCP connection on 127.0.0.1:port into
 * a Bluetooth POS (`java stubs/peers/PosStandIn.java --bluetooth --port PORT`).
 */
public final class BluetoothPosBridge {
    /** The made-up address of the Bluetooth POS. */
    public static final String POS_MAC = "0A:0B:0C:0D:0E:0F";

    /** Has the TV's server accept a POS device; the returned socket is the TV's end. */
    public static BluetoothSocket connect() throws Exception {
        BleService server = DeviceRecord.getInstance().get(BluetoothAdapter.getDefaultAdapter().getAddress());
        Field accept = BleService.class.getDeclaredField("mAcceptRunnable");
        accept.setAccessible(true);
        Object acceptRunnable = accept.get(server);
        Field serverSocketField = acceptRunnable.getClass().getDeclaredField("serverSocket");
        serverSocketField.setAccessible(true);
        BluetoothServerSocket serverSocket = (BluetoothServerSocket) serverSocketField.get(acceptRunnable);
        return shadowOf(serverSocket).deviceConnected(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(POS_MAC));
    }

    public static void serve(int port) {
        Thread thread = new Thread(() -> {
            try (ServerSocket serverSocket = new ServerSocket(port, 1, InetAddress.getLoopbackAddress())) {
                while (true) {
                    Socket pos = serverSocket.accept();
                    BluetoothSocket tv = connect();
                    pump(pos.getInputStream(), shadowOf(tv).getInputStreamFeeder());
                    pump(shadowOf(tv).getOutputStreamSink(), pos.getOutputStream());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, "bluetooth-pos-bridge");
        thread.setDaemon(true);
        thread.start();
    }

    private static void pump(InputStream in, OutputStream out) {
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[4096];
            int n;
            try {
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    out.flush();
                }
                out.close();
            } catch (Exception e) {
                // the other side went away
            }
        }, "bluetooth-pos-pump");
        thread.setDaemon(true);
        thread.start();
    }
}
