/*
 * Pairs a POS with the TV's LAN server over a real loopback TCP socket and checks frames in both
 * directions. startServer initialises HoraiConnectManager once per JVM, because the server is one
 * per process. It also installs listeners that record messages and count disconnects in static
 * fields shared by every step. One test runs three private steps in a fixed order, and
 * BoardMessagesTest reuses the package-visible connect, heartbeat, writeFrame and readFrame
 * helpers. Each frame is four big-endian ints, the third the message code and the fourth the body
 * length, followed by the UTF-8 body.
 */
package com.dianping.horai.locallan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dianping.horai.locallan.connect.EncodeUtil;
import com.dianping.horai.locallan.connect.LocalConnectManager;
import com.dianping.horai.locallan.connect.MessageCode;
import com.dianping.horai.locallan.connect.OnConnectListener;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The TV's LAN server on 8349, driven over a real loopback socket as the POS drives it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LanPairingTest {
    private static boolean started;
    /**
     * Each message the listener gets, as "code data deviceId"; it is never cleared, so assertions
     * use contains.
     */
    private static final List<String> received = new ArrayList<>();
    private static int disconnects;

    @Before
    public void startServer() throws Exception {
        if (!started) {
            started = true;
            // Set before init, the first call here that could read them.
            System.setProperty("horai.announce.address", "127.0.0.1");
            System.setProperty("horai.discover.key", "lan-test-key");
            HoraiConnectManager.getInstance().init(RuntimeEnvironment.getApplication(), "tv-uuid", 7);
            LocalConnectManager.getInstance().setOnMessageListener((code, data, deviceId) -> received.add(code + " " + data + " " + deviceId));
            LocalConnectManager.getInstance().setOnConnectListener(new OnConnectListener() {
                @Override
                public void onConnect() {
                }

                @Override
                public void onDisConnect() {
                    disconnects++;
                }
            });
        }
    }

    private void heartbeatPairsAndMessagesReachTheHandler() throws Exception {
        try (Socket pos = connect()) {
            heartbeat(pos);
            int[] code = new int[1];
            // The first reply to a heartbeat has code 1 and, keyed by the POS's address, echoes
            // the TV's uuid as server-uuid.
            String reply = readFrame(pos, code);
            assertEquals(1, code[0]);
            JSONObject client = new JSONObject(reply).getJSONObject("127.0.0.1");
            assertEquals("tv-uuid", client.getString("server-uuid"));
            // Next comes the TV's device info: its uuid, the LAN port (8349 unless horai.lan.port
            // is set) and the versionCode 7 passed to init.
            String info = readFrame(pos, code);
            assertEquals(MessageCode.CODE_CONNECT_SUCCESS, code[0]);
            JSONObject deviceInfo = new JSONObject(info);
            assertEquals("tv-uuid", deviceInfo.getString("uuid"));
            assertEquals((int) Integer.getInteger("horai.lan.port", 8349), deviceInfo.getInt("port"));
            assertEquals(7, deviceInfo.getInt("versionCode"));

            // The listener must see the decoded body, code 1001 and the device id pos-uuid taken
            // from the heartbeat.
            writeFrame(pos, MessageCode.CODE_CONNECT_SUCCESS, EncodeUtil.encode("{\"shopId\":1,\"shopName\":\"店\"}", "YOUR_APP_KEY"));
            await(() -> received.contains("1001 {\"shopId\":1,\"shopName\":\"店\"} pos-uuid"));

            // A send on the TV side reaches the POS with the same code; an empty body still makes
            // a frame.
            LocalConnectManager.getInstance().send(MessageCode.CODE_ACTION_GET_TABLE, "");
            readFrame(pos, code);
            assertEquals(MessageCode.CODE_ACTION_GET_TABLE, code[0]);

            int before = disconnects;
            // A frame with code -1 ends the connection, which the server reports through
            // onDisConnect.
            writeFrame(pos, -1, "bye");
            await(() -> disconnects > before);
        }
    }

    /**
     * The server is one per process and answers through main-looper posts, so the steps share
     * one test.
     */
    @Test
    public void posPairsSendsAndDisconnects() throws Exception {
        // Each step opens and closes its own sockets; they share only the server and the static
        // received list and disconnect count.
        twoConnectedDevicesStayConnected();
        malformedFrameDropsOnlyThatConnection();
        heartbeatPairsAndMessagesReachTheHandler();
    }

    private void twoConnectedDevicesStayConnected() throws Exception {
        try (Socket first = connect(); Socket second = connect()) {
            Thread.sleep(200); // both are accepted before either speaks
            // the TV's device info goes to the first channel of the address, so it is skipped
            int[] code = new int[1];
            heartbeat(first);
            // CODE_CONNECT_SUCCESS frames are skipped until the heartbeat reply, whose code must
            // be 1 on both sockets, so neither connection was dropped.
            do {
                readFrame(first, code);
            } while (code[0] == MessageCode.CODE_CONNECT_SUCCESS);
            assertEquals(1, code[0]);
            heartbeat(second);
            do {
                readFrame(second, code);
            } while (code[0] == MessageCode.CODE_CONNECT_SUCCESS);
            assertEquals(1, code[0]);
        }
    }

    private void malformedFrameDropsOnlyThatConnection() throws Exception {
        try (Socket bad = connect()) {
            DataOutputStream out = new DataOutputStream(bad.getOutputStream());
            // The length field is -5, an impossible body size, so this frame is malformed.
            out.writeInt(1);
            out.writeInt(0);
            out.writeInt(MessageCode.CODE_QUEUE_LIST_INFO);
            out.writeInt(-5);
            out.flush();
            // With a 200 ms timeout a read times out while the TV keeps the socket open and
            // returns -1 once it closes, so await polls until the close.
            bad.setSoTimeout(200);
            await(() -> {
                try {
                    return bad.getInputStream().read() == -1;
                } catch (SocketTimeoutException e) {
                    return false;
                }
            });
        }
        // A new POS still gets the code-1 heartbeat reply, so the server kept serving after the
        // bad connection.
        try (Socket pos = connect()) {
            heartbeat(pos);
            int[] code = new int[1];
            readFrame(pos, code);
            assertEquals(1, code[0]);
        }
    }

    /**
     * Retries every 50 ms for up to 20 s while the server may still be starting. A new Socket is
     * made each time, because a socket whose connect failed is closed.
     */
    static Socket connect() throws Exception {
        Socket socket = new Socket();
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            try {
                socket.connect(new java.net.InetSocketAddress("127.0.0.1", Integer.getInteger("horai.lan.port", 8349)));
                return socket;
            } catch (IOException e) {
                if (System.currentTimeMillis() > end) throw e;
                Thread.sleep(50);
                socket = new Socket();
            }
        }
    }

    /**
     * Code 0 is the heartbeat. The body, keyed by the client IP, gives the uuid pos-uuid, which
     * later appears as the device id, and a current startTime.
     */
    static void heartbeat(Socket pos) throws IOException {
        writeFrame(pos, 0, "{\"127.0.0.1\":{\"uuid\":\"pos-uuid\",\"name\":\"POS\",\"clientIp\":\"127.0.0.1\",\"startTime\":"
                + System.currentTimeMillis() + "}}");
    }

    static void writeFrame(Socket socket, int code, String data) throws IOException {
        byte[] body = data.getBytes(StandardCharsets.UTF_8);
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        // Header fields in order: 1, 0, the code, then the body length in bytes, not characters,
        // so 店 counts as 3.
        out.writeInt(1);
        out.writeInt(0);
        out.writeInt(code);
        out.writeInt(body.length);
        out.write(body);
        out.flush();
    }

    /**
     * Reads one frame while the main looper runs, since the server answers from main-thread posts.
     */
    static String readFrame(Socket socket, int[] code) throws Exception {
        // A 50 ms timeout on the first int lets the loop go back and idle the main looper, whose
        // posts produce the reply. Once a frame has begun, the timeout rises to 5 s so the rest is
        // read whole, then drops back to 50 ms.
        socket.setSoTimeout(50);
        DataInputStream in = new DataInputStream(socket.getInputStream());
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                in.readInt();
                socket.setSoTimeout(5000);
                in.readInt();
                code[0] = in.readInt();
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                socket.setSoTimeout(50);
                return new String(body, StandardCharsets.UTF_8);
            } catch (SocketTimeoutException e) {
                // nothing yet
            }
        }
        // Fails once 5 s pass with no frame begun.
        throw new AssertionError("no frame from the TV");
    }

    /**
     * Polls the condition and fails after 5 s, running the main looper between polls so server
     * posts and listener calls happen.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
